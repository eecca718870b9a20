/*
 * Reads one view's properties file lazily and turns its entries into drawing settings: each getter
 * parses its value on first call, caches it in a field and uses a default when the key is missing
 * or unparseable. getAllViewData builds one shared, sorted list of these objects, one per view
 * property file, without reading any file. Every getter reaches the file through getProperties, so
 * the file is read at most once until clear drops the cached values. getFont depends on the three
 * font getters, getEmptySVG and getImageFile depend on getImageURL, which depends on
 * getConfiguredImage.
 */
package ida.iview;

import ida.base.gui.basement.UMH;
import ida.base.io.PropertyIO;
import ida.core.ConfigFolderInfo;
import ida.data.instrument.InstrumentType;
import ida.data.instrument.InstrumentTypes;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.math3.util.Pair;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import tf.base.Trans;

/**
 * detailed representation of a view: labeled 'View' in the user interface. This
 * encapsulates the drawing regulation i.e. mapping of curve names to a
 * x-y-coordinate and an angle as well as the location within the file system of
 * image for the plot.
 * 
 */
public class InstrumentViewData {

	/**
	 * Used with matches(), so it must span the whole value: text that starts with '(' and ends
	 * with ')'; getDrawList strips those two characters, turning "(10.5,20,90)" into "10.5,20,90".
	 */
	private static final Pattern BRACKET_PATTERN = Pattern.compile("[(].*[)]");

	/**
	 * Built once by getAllViewData and returned as the same list on every later call.
	 */
	private static List<InstrumentViewData> alist = null;

	/**
	 * @return list of all views available within the application
	 */
	public static List<InstrumentViewData> getAllViewData() {
		// Only the first call scans the config folder; property files added later are not picked
		// up by this method.
		if (alist == null) {
			alist = new LinkedList<InstrumentViewData>();
			final File[] propertyFiles = ConfigFolderInfo.getInfo().getViewPropertyFiles();
			if (propertyFiles != null) {
				// File ordering compares path names lexicographically, so the views appear in
				// file-name order.
				Arrays.sort(propertyFiles);
				for (final File pFile : propertyFiles) {
					// The constructor only stores the file; nothing is parsed until a getter is
					// called.
					alist.add(new InstrumentViewData(pFile));
				}
			}
		}
		return alist;
	}

	private static final Logger log = Logger.getLogger(InstrumentViewData.class);

	/**
	 * Accepts "x,y" or "x,y,angle" with unsigned numbers and no spaces: "120.5,40" and
	 * "120.5,40,270" match, "-5,3" does not. The angle allows up to three digits, so 400 passes
	 * here; the DrawRegulation constructor then logs a warning and uses 0.
	 */
	private static final Pattern REGULATIONS_PATTERN = Pattern
			.compile("[0-9]{1,4}([\\.]?[0-9]+)?" + "\\," + "[0-9]{1,4}([\\.]?[0-9]+)?"
					+ "(" + "\\," + "[0-9]{1,3})?");

	/**
	 * clear everything so that the object can be reused from scratch
	 */
	public void clear() {
		// Nulling the cache fields makes the next getter calls recompute them, and nulling
		// properties makes getProperties read the file again; initZoom and onlyForTypes are not
		// reset here.
		this.nameTrans = null;
		this.nameTranslated = null;
		this.emptySVG = null;
		this.configuredImage = null;
		this.coordScale = null;
		this.drawMap = null;
		this.fontname = null;
		this.fontColor = null;
		this.fontsize = null;
		this.fontstyle = null;
		this.font = null;
		this.imageScale = null;
		this.imageURL = null;
		this.invertCoordX = null;
		this.invertCoordY = null;
		this.translX = null;
		this.translY = null;
		this.properties = null;
	}

	/**
	 * The only state fixed at construction; every other field is derived from this file.
	 */
	private final File propertiesFile;
	/**
	 * Stays null after a failed read, so the next getProperties call tries to read the file again.
	 */
	private Properties properties = null;
	private String nameTranslated = null;
	private Trans nameTrans = null;
	private Document emptySVG = null;
	private String configuredImage = null;
	private Float coordScale = null;
	/**
	 * Pairs of display name and position, in the iteration order of the properties key set rather
	 * than file order.
	 */
	private List<Pair<String, DrawRegulation>> drawMap = null;
	private String fontname = null;
	private String fontColor = null;
	private Integer fontsize = null;
	private Integer fontstyle = null;

	private Float imageScale = null;
	private URL imageURL = null;
	private Boolean invertCoordX = null;
	private Boolean invertCoordY = null;
	private Float translX = null;
	private Float translY = null;
	private Font font;
	private Integer initZoom = null;
	private Set<InstrumentType> onlyForTypes = null;

	private static final Trans ERROR_READ_VIEW_CONFIG = new Trans("ERROR_READ_VIEW_CONFIG",
			"I/O-Fehler beim Lesen der Ansichtenkonfigurationsdatei '%s'");

	/**
	 * Creates a new instance of this class
	 * 
	 * @param pF config file within the view system
	 */
	public InstrumentViewData(final File pF) {
		this.propertiesFile = pF;
	}

	/**
	 * @return properties read from the config file
	 */
	private Properties getProperties() {
		// When reading fails, the error is both logged and shown to the user, and this repeats on
		// every call because properties stays null.
		if (this.properties == null) {
			this.properties = new PropertyIO().readPropertyFile(this.propertiesFile);
			if (this.properties == null) {
				log.error(ERROR_READ_VIEW_CONFIG.getTranslationLog(new Object[] { this.propertiesFile.getAbsolutePath() }));
				UMH.error(ERROR_READ_VIEW_CONFIG.getTranslation(new Object[] { this.propertiesFile.getAbsolutePath() }));
			}
		}
		return this.properties;
	}

	/**
	 * @return the set of <b>onlyFor</b>-types
	 */
	public Set<InstrumentType> getOnlyForTypes() {
		// A missing key is stored as an empty set so the property is not looked up again.
		if (this.onlyForTypes == null) {
			final String propVal = getProperties().getProperty("onlyForTypes");
			if (propVal != null) {
				this.onlyForTypes = InstrumentTypes.getOnlyForTypesSet(propVal, "property 'onlyForTypes' of file "
						+ this.propertiesFile.getAbsolutePath());
			}
			else {
				this.onlyForTypes = new HashSet<InstrumentType>();
			}
		}
		// An empty set, whether from a missing key or from parsing, is returned as null.
		return this.onlyForTypes.isEmpty() ? null : this.onlyForTypes;
	}

	/**
	 * @param type InstrumentType
	 * @return true if either no <b>onlyFor</b> types are specified or this type
	 *         is listed
	 */
	public boolean showForType(final InstrumentType type) {
		return InstrumentTypes.showForType(this.getOnlyForTypes(), type);
	}

	/**
	 * @return the properties file
	 */
	public File getPropertiesFile() {
		return this.propertiesFile;
	}

	/**
	 * @return the nameTrans
	 */
	public Trans getNameTrans() {
		// When neither "Name" nor "name" is set, nameTrans stays null, so this block runs again on
		// each call and nameTranslated gets the name derived from the file.
		if (this.nameTrans == null) {
			String pName = getProperties().getProperty("Name");
			if (pName == null) {
				pName = getProperties().getProperty("name");
			}
			String pfname = this.propertiesFile.getName();
			// Capitalises the file name and cuts it at the first dot: "pressure.view.properties"
			// becomes "Pressure", which also prefixes the translation key.
			pfname = Character.toUpperCase(pfname.charAt(0)) + pfname.substring(1, pfname.indexOf("."));
			if (pName == null) {
				this.nameTranslated = pfname;
			}
			else {
				this.nameTrans = new Trans(pfname + PropertyIO.SECONDARY_KEY_SEPARATOR + "NAME", pName);
			}
		}
		return this.nameTrans;
	}

	/**
	 * @return the name of this View translated
	 */
	public String getNameTranslated() {
		// getNameTrans is called for its side effect: it either creates nameTrans, translated
		// here, or sets nameTranslated directly from the file name.
		if (this.nameTranslated == null) {
			getNameTrans();
			if (this.nameTrans != null) {
				this.nameTranslated = this.nameTrans.getTranslation();
			}
		}
		return this.nameTranslated;
	}

	/**
	 * @return SVG document
	 */
	public Document getEmptySVG() {
		// Only URLs whose text ends in "svg" are parsed, with Batik's SAX factory using the XML
		// parser named by XMLResourceDescriptor. Other URLs return null without caching, and a
		// failed read is logged and retried on the next call.
		if (this.emptySVG == null && this.getImageURL() != null) {
			try {
				final URL imageURL = this.getImageURL();
				final String uri = imageURL.toString();
				if (!uri.endsWith("svg")) {
					log.trace("Only svg is supported for views");
					return null;
				}
				log.trace("Lese SVG-Datei von URL: " + imageURL.toExternalForm());
				final String parser = XMLResourceDescriptor.getXMLParserClassName();
				final SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
				this.emptySVG = f.createDocument(uri);
			}
			catch (final IOException e) {
				log.warn("Konnte Bild nicht lesen, URL:" + this.getImageURL(), e);
			}
		}
		return this.emptySVG;
	}

	/**
	 * @return the image property, may be a relative path
	 */
	public String getConfiguredImage() {
		// Keys are checked in the listed order and the first one present wins; when none is
		// present the empty string is cached so the search is not repeated.
		if (this.configuredImage == null) {
			final String[] suchbegriffe = { "Image", "image", "Bild", "bild", "Datei", "datei", "File",
					"file", };
			for (final String suche : suchbegriffe) {
				if (getProperties().containsKey(suche)) {
					this.configuredImage = getProperties().getProperty(suche);
					break;
				}
			}
			if (this.configuredImage == null) {
				this.configuredImage = "";
			}
		}
		return this.configuredImage;
	}

	/**
	 * @return the coordScale
	 */
	public Float getCoordScale() {
		// Falls back to 1 when the key is missing or the text is not a float; no range check is
		// applied here.
		if (this.coordScale == null) {
			final String p = getProperties().getProperty("KoordinatenSkalierung");
			if (p != null) {
				try {
					this.coordScale = Float.parseFloat(p);
				}
				catch (final NumberFormatException e) {
					log.warn(
							"Konnte Einstellung nicht parsen: KoordinatenSkalierung sollte Gleitkommazahl zwischen 0.1 und 10 sein!");
				}
			}
			if (this.coordScale == null) {
				this.coordScale = 1f;
			}
		}
		return this.coordScale;
	}

	/**
	 * @return the drawMap
	 */
	public List<Pair<String, DrawRegulation>> getDrawList() {
		// Only keys written as "[name]" are used. The name is the text up to the first ']' with
		// '*' turned into spaces and trimmed, so "[Flow*In]" = "(10.5,20,90)" yields "Flow In" at
		// x 10.5, y 20, angle 90.
		if (this.drawMap == null) {
			this.drawMap = new ArrayList<Pair<String, DrawRegulation>>();
			for (final Object ko : getProperties().keySet()) {
				if (ko instanceof String) {
					String key = (String) ko;
					if (!key.startsWith("[") || !key.endsWith("]")) {
						continue;
					}
					String value = getProperties().getProperty(key);
					key = key.substring(1, key.indexOf(']')).replace('*', ' ').trim();
					if (BRACKET_PATTERN.matcher(value).matches()) {
						value = value.substring(1, value.length() - 1);
					}
					if (REGULATIONS_PATTERN.matcher(value).matches()) {
						this.drawMap.add(new Pair<String, DrawRegulation>(key, new DrawRegulation(value)));
					}
					else {
						// Values not matching REGULATIONS_PATTERN are skipped with a warning, so
						// one bad entry does not stop the others.
						log.warn("Konnte Einstellung nicht parsen: Ung\u00fcltiger Eintrag: " + key + "->" + value);
					}
				}
			}
		}
		return this.drawMap;
	}

	/**
	 * @return font instance
	 */
	public Font getFont() {
		if (this.font == null) {
			// Combines the three font getters, each of which supplies its own default, and the
			// result is cached until clear.
			this.font = new Font(getFontname(), getFontstyle(), getFontsize());
		}
		return this.font;
	}

	/**
	 * @return font color
	 */
	public String getFontColor() {
		if (this.fontColor == null) {
			final String[] suchbegriffe = { "Schriftfarbe", "FontColor", "Color", };
			for (final String suche : suchbegriffe) {
				if (getProperties().containsKey(suche)) {
					this.fontColor = getProperties().getProperty(suche);
					break;
				}
			}
			if (this.fontColor == null) {
				// Used when none of the colour keys is present.
				this.fontColor = "#646464";
			}
		}
		return this.fontColor;
	}

	/**
	 * @return font name
	 */
	public String getFontname() {
		if (this.fontname == null) {
			final String[] suchbegriffe = { "Schriftart", "Font", "font", };
			for (final String suche : suchbegriffe) {
				if (getProperties().containsKey(suche)) {
					this.fontname = getProperties().getProperty(suche);
					break;
				}
			}
			if (this.fontname == null) {
				this.fontname = "Verdana";
			}
		}
		return this.fontname;
	}

	/**
	 * @return initZoom
	 */
	public Integer getInitZoom() {
		// The first present key ends the search even if its value is not an integer; in that case
		// the error is logged and the default 65 is used.
		if (this.initZoom == null) {
			final String[] suchbegriffe = { "zoom", };
			for (final String suche : suchbegriffe) {
				if (getProperties().containsKey(suche)) {
					final String val = getProperties().getProperty(suche);
					try {
						this.initZoom = Integer.parseInt(val);
					}
					catch (final Exception e) {
						log.error("wrong zoom format, not integer:" + val);
					}
					break;
				}
			}
			if (this.initZoom == null) {
				this.initZoom = 65;
			}
		}
		return this.initZoom;
	}

	/**
	 * @return the fontsize
	 */
	public Integer getFontsize() {
		if (this.fontsize == null) {
			// The first key found decides; if its value does not parse, later keys are not tried
			// and the size falls back to 10. The 2 to 100 range in the message is not enforced.
			final String[] suchbegriffe = new String[] { "Schriftgroesse", "Schriftgr\u00f6\u00dfe", "fontsize", "FontSize",
					"size" };
			for (final String suche : suchbegriffe) {
				if (getProperties().containsKey(suche)) {
					final String p = getProperties().getProperty(suche);
					try {
						this.fontsize = Integer.parseInt(p);
					}
					catch (final NumberFormatException e) {
						log.warn("Konnte Einstellung nicht parsen: " + suche + " sollte Ganzzahl zwischen 2 und 100 sein!");
					}
					break;
				}
			}
			if (this.fontsize == null) {
				this.fontsize = 10;
			}
		}
		return this.fontsize;
	}

	/**
	 * @return the fontstyle
	 */
	public Integer getFontstyle() {
		if (this.fontstyle == null) {
			final String[] suchbegriffe = new String[] { "Schriftstil", "Stil", "stil", "Style", };
			for (final String suche : suchbegriffe) {
				if (getProperties().containsKey(suche)) {
					final String p = getProperties().getProperty(suche);
					try {
						final int val = Integer.parseInt(p);
						// 0 to 3 are the AWT style values PLAIN, BOLD, ITALIC and BOLD|ITALIC; any
						// other number is logged and the default PLAIN is used.
						if (val >= 0 && val < 4) {
							this.fontstyle = val;
						}
						else {
							log.warn("Konnte Einstellung nicht parsen: "
									+ "Schriftstil sollte 0(schlicht),1(fett),2(kursiv) oder 3(f&k) sein!");
						}
					}
					catch (final NumberFormatException e) {
						log.warn("Einlesen von Einstellungen -> '" + suche + "' hat unzul\u00e4ssigen Wert:" + p);
					}
					break;
				}
			}
			if (this.fontstyle == null) {
				this.fontstyle = Font.PLAIN;
			}
		}
		return this.fontstyle;
	}

	/**
	 * @return the imageScale
	 */
	public Float getImageScale() {
		if (this.imageScale == null) {
			final String p = getProperties().getProperty("BildSkalierung");
			if (p != null) {
				try {
					final float fac = Float.parseFloat(p);
					// An out-of-range factor is thrown as a NumberFormatException so it shares the
					// warning and the default of 1: "0.05" gives 1.
					if (fac < 0.1 || fac > 10) {
						throw new NumberFormatException();
					}
					this.imageScale = fac;
				}
				catch (final NumberFormatException e) {
					log.warn("Konnte Einstellung nicht parsen: BildSkalierung sollte Gleitkommazahl zwischen 0.1 und 10 sein!");
				}
			}
			if (this.imageScale == null) {
				this.imageScale = 1f;
			}
		}
		return this.imageScale;
	}

	/**
	 * @return the image URL
	 */
	public URL getImageURL() {
		// The configured text is tried first as a full URL; a plain path has no protocol, fails,
		// and is resolved against the view config folder as a file URL. Only a successful result
		// is cached.
		if (this.imageURL == null) {
			final String url = this.getConfiguredImage();
			if (url != null) {
				try {
					this.imageURL = new URL(url);
				}
				catch (final MalformedURLException e) {
					// try as path relative to the view config folder
					try {
						this.imageURL = new URL("file:///"
								+ new File(ConfigFolderInfo.getInfo().getViewConfigFolder(), url).getAbsolutePath());
					}
					catch (final MalformedURLException e1) {
						log.warn("Keine zul\u00e4ssiger Pfad zum Bild der Ansicht:" + url, e);
					}
				}
			}
		}
		return this.imageURL;
	}

	/**
	 * @return the image file
	 */
	public File getImageFile() {
		// Builds the file from the path part of the image URL, as resolved by getImageURL.
		final URL imageURL = this.getImageURL();
		imageURL.getFile();
		return new File(imageURL.getFile());
	}

	/**
	 * @return the invertCoordX
	 */
	public Boolean getInvertCoordX() {
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other value
		// means false, as does a missing key.
		if (this.invertCoordX == null) {
			final String p = getProperties().getProperty("KoordinatenUmkehrenX");
			if (p != null) {
				this.invertCoordX = Boolean.parseBoolean(p);
			}
			if (this.invertCoordX == null) {
				this.invertCoordX = false;
			}
		}
		return this.invertCoordX;
	}

	/**
	 * @return the invertCoordY
	 */
	public Boolean getInvertCoordY() {
		// A missing key defaults to true, but a present value other than "true" gives false.
		if (this.invertCoordY == null) {
			final String p = getProperties().getProperty("KoordinatenUmkehrenY");
			if (p != null) {
				this.invertCoordY = Boolean.parseBoolean(p);
			}
			if (this.invertCoordY == null) {
				this.invertCoordY = true;
			}
		}
		return this.invertCoordY;
	}

	/**
	 * @return the translX
	 */
	public Float getTranslX() {
		// Falls back to 0 when the key is missing or not a float; fractional values are accepted.
		if (this.translX == null) {
			final String p = getProperties().getProperty("KoordinatenTranslationX");
			if (p != null) {
				try {
					this.translX = Float.parseFloat(p);
				}
				catch (final NumberFormatException e) {
					log.warn("Konnte Einstellung nicht parsen: KoordinatenTranslationX sollte Ganzzahl sein!");
				}
			}
			if (this.translX == null) {
				this.translX = 0f;
			}
		}
		return this.translX;
	}

	/**
	 * @return the translY
	 */
	public Float getTranslY() {
		if (this.translY == null) {
			final String p = getProperties().getProperty("KoordinatenTranslationY");
			if (p != null) {
				try {
					this.translY = Float.parseFloat(p);
				}
				catch (final NumberFormatException e) {
					log.warn("Konnte Einstellung nicht parsen: KoordinatenTranslationY sollte Ganzzahl sein!");
				}
			}
			if (this.translY == null) {
				this.translY = 0f;
			}
		}
		return this.translY;
	}

}
