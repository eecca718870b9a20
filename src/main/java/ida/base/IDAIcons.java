package ida.base;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Icons from the classpath: {@code icons/<name>} (".png" when the name has no extension), the
 * LED set under {@code icons/led/<name>.png} and the Java look and feel graphics of the jlfgr jar
 * ({@code toolbarButtonGraphics/<group>/<name>.gif}).
 */
public class IDAIcons {

	private static final Logger log = Logger.getLogger(IDAIcons.class);

	private static final String ROOT = "icons/";
	private static final String LED = ROOT + "led/";
	private static final String JLF = "toolbarButtonGraphics/";
	private static final String[] JLF_GROUPS = { "general", "development", "navigation", "media", "table", "text" };

	/**
	 * @return The icon icons/&lt;fileName&gt;, or null if there is none.
	 */
	public static ImageIcon getIcon(String fileName) {
		return load(ROOT + (fileName.contains(".") ? fileName : fileName + ".png"));
	}

	public static ImageIcon getIconLED(String name) {
		return load(LED + name + ".png");
	}

	public static ImageIcon getIconJLF(String name) {
		for (String group : JLF_GROUPS) {
			URL url = IDAIcons.class.getClassLoader().getResource(JLF + group + "/" + name + ".gif");
			if (url != null) {
				return new ImageIcon(url);
			}
		}
		log.error("icon not found: " + JLF + "*/" + name + ".gif");
		return null;
	}

	/**
	 * @param path path below the classpath root, e.g. "icons/violin_empty24px.png"
	 */
	public static Image getIconImage(String path) {
		ImageIcon icon = load(path);
		return icon == null ? null : icon.getImage();
	}

	private static ImageIcon load(String path) {
		URL url = IDAIcons.class.getClassLoader().getResource(path);
		if (url == null) {
			log.error("icon not found: " + path);
			return null;
		}
		return new ImageIcon(url);
	}

}
