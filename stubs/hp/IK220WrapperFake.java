/*
 * Stand-in for the simulated IK220 card (MeasurementHardware.VIRTUAL): one card with the axes
 * 0 (x) and 1 (y) that replays the given x/y points. A read of x returns x of the current point,
 * the following read of y returns its y and moves on to the next point; the last point is held.
 * Readings are counts in signal periods like those of the real card, so IK220Makros.readData
 * gives back the points' own values. A reset makes the axis read 0 at the current point.
 */
package hp;

import ida.io.ik220.IK220Makros;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IK220WrapperFake implements IK220 {

	private static final Logger log = Logger.getLogger(IK220WrapperFake.class);

	/** Pseudo port addresses of the two axes. */
	private static final long[] ADDRESSES = { 0xD000L, 0xD020L };

	/** Rows {x, y}. */
	private final float[][] points;

	private final double[] offsets = new double[2];

	private int idx = 0;

	/**
	 * Reads "x;y" lines with '.' decimals, as the CSV export of a graph writes them; other lines
	 * are skipped.
	 */
	public IK220WrapperFake(File csv) {
		this(readCSV(csv));
	}

	public IK220WrapperFake(float[][] xy) {
		points = xy;
		log.debug("simulated IK220 card with " + points.length + " points");
	}

	private static float[][] readCSV(File csv) {
		List<float[]> list = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(csv.toPath())) {
				String[] xy = line.trim().split(";");
				try {
					list.add(new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) });
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					log.debug("skipping line '" + line + "' of " + csv.getAbsolutePath());
				}
			}
		} catch (IOException e) {
			log.error("cannot read virtual measurement from " + csv.getAbsolutePath(), e);
		}
		return list.toArray(new float[0][]);
	}

	private double raw(int axis) {
		return ValueConverter.toDouble(points[idx][axis]) * IK220Makros.SIGNAL_PERIODS_PER_MM;
	}

	private boolean isAxis(int axis) {
		return axis >= 0 && axis < ADDRESSES.length && points.length > 0;
	}

	@Override
	public synchronized boolean IK220Find(long[] addresses) {
		if (points.length == 0) return false;
		System.arraycopy(ADDRESSES, 0, addresses, 0, ADDRESSES.length);
		return true;
	}

	@Override
	public boolean IK220Init(int axis) {
		return isAxis(axis);
	}

	@Override
	public synchronized boolean IK220Reset(int axis) {
		if (!isAxis(axis)) return false;
		offsets[axis] = raw(axis);
		return true;
	}

	@Override
	public boolean IK220WritePar(int axis, int parNum, int value) {
		return isAxis(axis);
	}

	@Override
	public boolean IK220Latch(int axis, int latch) {
		return isAxis(axis);
	}

	@Override
	public synchronized boolean IK220Read48(int axis, int latch, double[] data) {
		if (!isAxis(axis)) return false;
		data[0] = raw(axis) - offsets[axis];
		if (axis == 1 && idx < points.length - 1) idx++;
		return true;
	}

	@Override
	public boolean IK220Led(int axis, int mode) {
		return isAxis(axis);
	}

	@Override
	public boolean IK220SysLed(int card, int mode) {
		return card == 0 && points.length > 0;
	}
}
