/*
 * Stand-in for the NimROD look and feel (net.sf.nimrod), which no Maven registry serves.
 * A Metal look and feel whose colours come from the theme file named by the system property
 * "nimrodlf.themeFile" (java.util.Properties: nimrodlf.p1..p3 primary, nimrodlf.s1..s3 secondary,
 * nimrodlf.w white, nimrodlf.b black; colours as #RRGGBB). Without that property Metal's defaults stay.
 */
package net.sf.nimrod;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Only the colours are themed here, on top of Metal's own painting; the NimROD library also brings
 * its own component UI classes, which this stub lacks.
 */
public class NimRODLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	public NimRODLookAndFeel() {
		String themeFile = System.getProperty("nimrodlf.themeFile");
		if (themeFile != null) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(themeFile)) {
				props.load(in);
				setCurrentTheme(new Theme(props));
			} catch (IOException | IllegalArgumentException e) {
				// unreadable theme: Metal's default colours stay
			}
		}
	}

	@Override
	public String getName() {
		return "NimROD";
	}

	@Override
	public String getID() {
		return "NimROD";
	}

	@Override
	public boolean isSupportedLookAndFeel() {
		return true;
	}

	private static class Theme extends DefaultMetalTheme {
		private final Properties props;

		Theme(Properties props) {
			this.props = props;
		}

		private ColorUIResource color(String key, ColorUIResource dflt) {
			String value = props.getProperty("nimrodlf." + key);
			return value == null ? dflt : new ColorUIResource(java.awt.Color.decode(value.trim()));
		}

		@Override
		public String getName() {
			return "NimROD";
		}

		@Override
		protected ColorUIResource getPrimary1() {
			return color("p1", super.getPrimary1());
		}

		@Override
		protected ColorUIResource getPrimary2() {
			return color("p2", super.getPrimary2());
		}

		@Override
		protected ColorUIResource getPrimary3() {
			return color("p3", super.getPrimary3());
		}

		@Override
		protected ColorUIResource getSecondary1() {
			return color("s1", super.getSecondary1());
		}

		@Override
		protected ColorUIResource getSecondary2() {
			return color("s2", super.getSecondary2());
		}

		@Override
		protected ColorUIResource getSecondary3() {
			return color("s3", super.getSecondary3());
		}

		@Override
		protected ColorUIResource getWhite() {
			return color("w", super.getWhite());
		}

		@Override
		protected ColorUIResource getBlack() {
			return color("b", super.getBlack());
		}
	}
}
