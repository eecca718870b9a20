/*
 * Enumerates the sort orders for matrix values, each with a translated label built from a
 * criterion resource and a direction resource. getSortVal turns one Double[] into a key through
 * StatisticHelper. Sorting the keys in increasing order gives increasing order for the plain
 * constants. The _INV constants negate the statistic, so the same increasing sort yields
 * decreasing order. PROTOCOL keeps the base getSortVal, which returns null, so callers must handle
 * a null key for it.
 */
package ida.gui.base_components.protocol;

import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_MAXIMUM;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_MEAN;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_MEDIAN;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_MINIMUM;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_MODE;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_RANGE;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_RATIO_DIST_MAX;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_RATIO_MEDIAN;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.BY_RATIO_MW;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.DECREASING;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.INCREASING;
import static ida.gui.base_components.protocol.MatrixSortTypeResources.LIKE_MEASUREMENT_PROTOCOL;
import static ida.math.stats.StatisticHelper.getDistanceMaxMW;
import static ida.math.stats.StatisticHelper.getMax;
import static ida.math.stats.StatisticHelper.getMean;
import static ida.math.stats.StatisticHelper.getMedian;
import static ida.math.stats.StatisticHelper.getMin;
import static ida.math.stats.StatisticHelper.getMode;
import static ida.math.stats.StatisticHelper.getRange;
import static ida.math.stats.StatisticHelper.getRatioMean;
import static ida.math.stats.StatisticHelper.getRatioMedian;

import tf.base.CTrans;
import tf.base.TranslatableElement;

public enum MatrixSortType {
	PROTOCOL(LIKE_MEASUREMENT_PROTOCOL),
	MAX(new CTrans(BY_MAXIMUM, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getMax(toSort);
		}
	},
	MAX_INV(new CTrans(BY_MAXIMUM, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			// Negation example: maxima 2 and 5 give keys -2 and -5, so the values with maximum 5
			// sort first.
			return -1 * getMax(toSort);
		}
	},
	MIN(new CTrans(BY_MINIMUM, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getMin(toSort);
		}
	},
	MIN_INV(new CTrans(BY_MINIMUM, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getMin(toSort);
		}
	},
	MEAN(new CTrans(BY_MEAN, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getMean(toSort);
		}
	},
	MEAN_INV(new CTrans(BY_MEAN, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getMean(toSort);
		}
	},
	MEDIAN(new CTrans(BY_MEDIAN, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getMedian(toSort);
		}
	},
	MEDIAN_INV(new CTrans(BY_MEDIAN, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getMedian(toSort);
		}
	},
	MODE(new CTrans(BY_MODE, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getMode(toSort);
		}
	},
	MODE_INV(new CTrans(BY_MODE, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getMode(toSort);
		}
	},
	RANGE(new CTrans(BY_RANGE, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getRange(toSort);
		}
	},
	RANGE_INV(new CTrans(BY_RANGE, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getRange(toSort);
		}
	},
	RATIO_MW(new CTrans(BY_RATIO_MW, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getRatioMean(toSort);
		}
	},
	RATIO_MW_INV(new CTrans(BY_RATIO_MW, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getRatioMean(toSort);
		}
	},
	RATIO_MEDIAN(new CTrans(BY_RATIO_MEDIAN, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getRatioMedian(toSort);
		}
	},
	RATIO_MEDIAN_INV(new CTrans(BY_RATIO_MEDIAN, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getRatioMedian(toSort);
		}
	},
	/**
	 * Despite the RATIO_MEAN_ name, this pair sorts by getDistanceMaxMW and is labelled with
	 * BY_RATIO_DIST_MAX.
	 */
	RATIO_MEAN_(new CTrans(BY_RATIO_DIST_MAX, INCREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return getDistanceMaxMW(toSort);
		}
	},
	RATIO_MEAN_INV_(new CTrans(BY_RATIO_DIST_MAX, DECREASING)) {
		@Override
		public Double getSortVal(final Double[] toSort) {
			return -1 * getDistanceMaxMW(toSort);
		}
	};

	/**
	 * Label resource, resolved through getTranslation on each getName call rather than cached at
	 * construction.
	 */
	private final TranslatableElement name;

	private MatrixSortType(final TranslatableElement name) {
		this.name = name;
	}

	public String getName() {
		return name.getTranslation();
	}

	/**
	 * Default used only by PROTOCOL, since every other constant overrides it; null means no sort
	 * key.
	 */
	public Double getSortVal(final Double[] toSort) {
		return null;
	}

	@Override
	public String toString() {
		// Returning the translated label makes the constant print as its label wherever toString
		// is used.
		return getName();
	}
}
