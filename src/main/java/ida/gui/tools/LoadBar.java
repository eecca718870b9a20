package ida.gui.tools;

import ida.base.IDAStringOperations;
import ida.gui.persistent_objects.DataLoaderListener;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class LoadBar implements DataLoaderListener{

	private static final Trans	INITIALIZING	= new Trans("INITIALIZING", "Initialisiere ... ");

	private static final Logger	log				= Logger.getLogger(LoadBar.class);

	// The actual bar to be displayed in the Splash Screen.
	private JProgressBar	jProgressBar	= null;

	// percent loaded value.
	int						val				= 0;

	private int				all				= 0;
	private final long		starttime;

	/**
	 * The label to visualize the name of the part which is now loading.
	 */
	private JLabel			loadLabel		= null;

	private final boolean	separateLabel;

	/**
	 * Creates a new load bar.
	 * 
	 * @param separateLabel
	 *            true to set the loading text in an additional label below the progress bar, false to set the text in
	 *            the progress bar
	 */
	public LoadBar(boolean separateLabel) {
		this.separateLabel = separateLabel;
		starttime = System.currentTimeMillis();
	}

	/**
	 * The label to visualize the name of the part which is now loading.
	 * 
	 * @return JLabel loadLabel
	 */
	public JLabel getLoadLabel() {
		if (loadLabel == null) {
			loadLabel = new JLabel();
			loadLabel.setText(INITIALIZING.getTranslation());
			loadLabel.setHorizontalTextPosition(JLabel.CENTER);
			loadLabel.setHorizontalAlignment(JLabel.CENTER);
			loadLabel.setForeground(Color.black);
		}
		return loadLabel;
	}

	/**
	 * This method initializes jProgressBar
	 * 
	 */
	public JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setValue(val);
			jProgressBar.setBorder(BorderFactory.createLineBorder(Color.black));
			jProgressBar.setOpaque(true);
			jProgressBar.setBorderPainted(false);
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	/**
	 * Sets the percent value
	 * 
	 */
	public void setPercentValue(int val, String nextLoadElement) {
		// Newlines are escaped so each debug entry stays on one log line.
		log.debug("setting LoadBar to " + val + " and label to " + (nextLoadElement != null ? nextLoadElement.replace("\n", "\\n") : null));
		setPercentValue(val);
		setNextElement(nextLoadElement);
		long tdif = System.currentTimeMillis() - starttime;
		StringBuilder sb = new StringBuilder();
		sb.append("Load state ").append(val).append("% ");
		sb.append(" time: ").append(tdif);
		if (nextLoadElement != null) {
			sb.append(" next element to load:").append(nextLoadElement);
		}
		log.trace(sb.toString());
	}

	/**
	 * Sets the next element during loading.
	 * 
	 */
	public void setNextElement(String nextLoadElement) {
		String s = nextLoadElement + " ...";
		// Only multi-line text is converted to HTML; single-line text stays plain.
		if (s.contains("\n")) {
			s = IDAStringOperations.toHTML(s);
		}
		if (separateLabel) {
			getLoadLabel().setText(s);
		} else {
			getJProgressBar().setString(s);
		}
	}

	/**
	 * Gets the percent loadBar value.
	 * 
	 * @return percentValue
	 */
	public int getPercentValue() {
		return getJProgressBar().getValue();
	}

	/**
	 * Sets a new percent value.
	 * 
	 * @param val
	 *            the new value of the load bar
	 */
	public void setPercentValue(int val) {
		if (val > 100 || val < 0) {
			throw new IllegalArgumentException("value for loader is no procent number (0-100), given " + val);
		}
		// Values must rise strictly, so repeating or lowering a value throws. Callers must
		// therefore skip unchanged percentages. 100 passes both checks but leaves the bar
		// unchanged.
		if (val <= getJProgressBar().getValue()) {
			throw new IllegalArgumentException("new value for loader is lower or equal as last");
		}
		if (val < 100) {
			getJProgressBar().setValue(val);
		}
	}

	@Override
	public void incrementProgressValue(String next) {
		// val counts finished elements and all is the total from initProgress, which must be
		// positive first. With zero the quotient is infinite, the cast gives Integer.MAX_VALUE and
		// setPercentValue throws. Example: with all=200, the second call gives 2/200, which is 1%.
		val++;
		float f = (float) val / (float) all;
		int percent = (int) (f * 100);
		// Skipping repeats keeps setPercentValue's strictly-rising rule. lastProgressVal starts at
		// 0, like the bar, so 0% is never set.
		if(lastProgressVal>=percent) {
			return;
		}
		lastProgressVal = percent;
		setNextElement(next);
		setPercentValue(percent);
	}
	
	private int lastProgressVal = 0;

	@Override
	public void finishProgress() {
		setPercentValue(100);
	}

	@Override
	public void initProgress(String name, int gesamt) {
		// Only the total and the label are set here; val and lastProgressVal are not reset.
		all = gesamt;
		setNextElement(name);
	}
}
