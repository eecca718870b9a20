package ida.iview;

import ida.base.gui.basement.UMH;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Container for drawing regulation: angle, x- and y coordinate
 * 
 */
public class DrawRegulation {

	/** angle in degrees (0-359), null if not configured */
	private Short angle;
	/** x coordinate in floating point unit */
	private float x;
	/** y coordinate in floating point unit */
	private float y;

	/**
	 * @param x float
	 * @param y float
	 */
	public DrawRegulation(final float x, final float y) {
		// Only the string constructor can leave the angle null; this one always sets 0.
		this(x, y, (short) 0);
	}

	/**
	 * @param x float
	 * @param y float
	 * @param angle in degrees
	 */
	public DrawRegulation(final float x, final float y, final short angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	private static final Logger log = Logger.getLogger(DrawRegulation.class);

	private static final Trans INVALID_ANGLE = new Trans("INVALID_ANGLE",
			"Invalide Winkelangabe:%d ; erlaubt:0-359");

	/**
	 * @param regs format 'x,y' or 'x,y,angle'
	 */
	public DrawRegulation(final String regs) {
		// A null string leaves x and y at 0 and the angle null; missing tokens do the same for
		// their fields.
		if (regs != null) {
			// Splits at commas, tabs, CR and form feed only; "120.5,40,90" gives x=120.5, y=40,
			// angle=90.
			final StringTokenizer t = new StringTokenizer(regs, "\t\r\f,");
			if (t.hasMoreElements()) {
				this.x = Float.parseFloat(t.nextToken());
			}
			if (t.hasMoreElements()) {
				this.y = Float.parseFloat(t.nextToken());
			}
			if (t.hasMoreElements()) {
				final short a = Short.parseShort(t.nextToken());
				// Angles outside 0-359 are reported and replaced by 0 rather than rejected.
				if (a >= 0 && a < 360) {
					this.angle = a;
				}
				else {
					log.warn(INVALID_ANGLE.getTranslationLog(new Object[] { Short.valueOf(a) }));
					UMH.warn(INVALID_ANGLE.getTranslation(new Object[] { Short.valueOf(a) }));
					this.angle = 0;
				}
			}
		}
	}

	/**
	 * @return angle
	 */
	public Short getAngle() {
		return this.angle;
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return this.x;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return this.y;
	}

	/**
	 * @param angle the angle to set
	 */
	public void setAngle(final short angle) {
		this.angle = angle;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(final short x) {
		this.x = x;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(final short y) {
		this.y = y;
	}
}
