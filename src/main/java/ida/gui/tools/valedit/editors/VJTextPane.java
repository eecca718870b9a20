/*
 * Turns this HTML text pane into a validated editor field whose values go in through setVal and
 * setText. setVal converts newlines to HTML line breaks and hands the text to setText. setText
 * trims the text, rewrites image sources and applies the configured font and color, then asks the
 * validator to check the content again. Image sources are found by a hand-written tag scan and
 * resolved either as existing files or as photos of the owning bean. Their scaled images go into
 * the document's "imageCache" property, where Swing's HTML image view looks them up. The owning
 * bean is either set from outside or found once by walking up the parent chain, and is kept after
 * that.
 */
package ida.gui.tools.valedit.editors;

import ida.base.FileOperations;
import ida.base.gui.ColorHelper;
import ida.base.gui.tools.valedit.ValidationType;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.IDABean;
import ida.data.Link;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.expressions.Condition;
import ida.gui.base_components.editors.EditorSupport;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.apache.log4j.Logger;

/**
 * JTextPane with validation support.
 * Hyperlinks enabled.
 *
 */
public class VJTextPane extends JTextPane implements ValidatableElement, BeanKeeper {

	private static final Logger log = Logger.getLogger(VJTextPane.class);

	private static final long serialVersionUID = 1L;
	protected final Validator validator;
	/**
	 * When non-null, this message is returned instead of the validator's own message.
	 */
	private String changeInfoMessage = null;

	/**
	 * The font and color are fixed in the constructor and applied again after every setText.
	 */
	private final Font font;
	private final Color fontColor;

	private String validationDisplayName;

	public VJTextPane(ValidationType validationType, String errMsg, String emptyMsg, boolean optional) {
		validator = new Validator(this, validationType, errMsg, emptyMsg, optional);
		setOpaque(true);
		setContentType("text/html");
		// The text color is worked out from the current background, so text stays readable on the
		// pane's own background.
		fontColor = ColorHelper.getForeground(getBackground());
		setForeground(fontColor);
		font = ViewConfig.get(VCKeys.GENERAL_FONT);

		addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				URL url = e.getURL();
				// Swing gives a null URL when the href cannot be formed into a URL, so a relative
				// or custom reference falls through to the description branch.
				if (url != null) {
					FileOperations.startURL(url);
				} else {
					String desc = e.getDescription();
					if (desc == null)
						return;
					desc = desc.trim();
					if (desc.isEmpty())
						return;
					// A non-URL reference is treated as a Link resolved against the bean of the
					// enclosing editor.
					Link l = new Link(EditorSupport.getParentBean(this), desc);
					l.open();
				}
			}
		});
	}

	public VJTextPane(ValidationType validationType, String errMsg) {
		// The shorter constructors leave the empty message null and make the field optional.
		this(validationType, errMsg, null, true);
	}

	public VJTextPane(ValidationType validationType) {
		this(validationType, null, null, true);
	}

	public VJTextPane() {
		this(null, null, null, true);
	}

	@Override
	public void setText(String text) {
		if (text != null)
			text = text.trim();
		// Image sources are rewritten before the text reaches the superclass, so the HTML is
		// parsed with the rewritten file URLs.
		text = replaceImageReferences(text);
		super.setText(text);
		ColorHelper.setFontAndColor(this, font, fontColor);
		// The null check covers any call that arrives before the constructor has assigned the
		// validator.
		if (validator != null)
			validator.validateContent();
	}

	private String replaceImageReferences(String text) {
		if (text == null || text.isEmpty())
			return text;
		String[] imgs = getImgSrcs(text);
		if (imgs == null)
			return text;
		@SuppressWarnings("unchecked")
		Dictionary<URL, Image> cache = (Dictionary<URL, Image>)getDocument().getProperty("imageCache");
		if (cache == null) {
			cache = new Hashtable<URL, Image>();
			getDocument().putProperty("imageCache", cache);
		}
		for (String imgStr : imgs) {
			URL u = null;
			String protocol = null;
			Photo p = getPhotoFromFile(imgStr);

			if (p == null) {
				// relative links are translated to complete file links.
				if (imgStr.startsWith("http"))
					continue;
				p = getPhotoFromBean(imgStr);
				if (p != null) {
					String newImgStr = "file://"+p.getPhotoFile().getAbsolutePath();
					// String.replace swaps every occurrence of the old source in the whole text,
					// not only the one inside this tag.
					text = text.replace(imgStr, newImgStr);
					imgStr = newImgStr;
				}
			} else
				protocol = "file";

			if (p == null) {
				log.warn("photo not found:"+imgStr);
			} else {
				if (protocol != null && !imgStr.startsWith(protocol+":")) {
					String newImgStr = protocol+"://"+imgStr;
					text = text.replace(imgStr, newImgStr);
					imgStr = newImgStr;
				}
				try {
					// If the URL cannot be built, u stays null and no image is cached, but the
					// rewritten text is still returned.
					u = new URL(imgStr);
				} catch (MalformedURLException e) {
					log.error("wrong photo img src format", e);
				}
				// Cached images are scaled to fit a 200 by 200 box.
				Image img = u != null ? getImageFromPhoto(p) : null;
				if (img != null)
					cache.put(u, img);
			}
		}
		return text;
	}

	/**
	 * Bean used for photo lookups: it is either set through setBean or filled by the first parent
	 * search and then reused.
	 */
	private IDABean bean;

	/**
	 * Returns null when no bean can be found or the bean has no photo album. Otherwise the source
	 * is resolved as a Link against the bean.
	 */
	private Photo getPhotoFromBean(String imgStr) {
		if (bean == null) {
			bean = searchBean();
		}
		if (bean == null) {
			return null;
		}
		PhotoAlbum pa = bean.getPhotoAlbum(true);
		if (pa == null) {
			return null;
		}
		return Link.getPhoto(imgStr, bean);
	}

	private Photo getPhotoFromFile(String imgStr) {
		if (imgStr.startsWith("file:")) {
			imgStr = imgStr.substring(5);
		}
		while (imgStr.startsWith("/")) {
			imgStr = imgStr.substring(1);
		}
		File f = new File(imgStr);
		if (!f.exists()) {
			return null;
		}
		return new Photo(f);
	}

	private Image getImageFromPhoto(Photo p) {
		if (p == null) {
			return null;
		}
		ImageIcon ii = null;
		try {
			// Any failure while loading or scaling is logged and the image is skipped by returning
			// null.
			ii = p.getScaledPhoto(new Dimension(200, 200), true, false);
		} catch (Exception e) {
			log.error("cannot load photo for text view", e);
			return null;
		}
		if (ii == null)
			return null;
		return ii.getImage();
	}

	/**
	 * Returns the bean of the nearest ancestor that is a BeanKeeper with a non-null bean. Keepers
	 * whose bean is null are passed over.
	 */
	private IDABean searchBean() {
		Component c = getParent();
		while (c != null) {
			if (c instanceof BeanKeeper) {
				BeanKeeper bk = (BeanKeeper)c;
				IDABean bean = bk.getBean();
				if (bean != null)
					return bean;
			}
			c = c.getParent();
		}
		return null;
	}

	/**
	 * Scans each "<...>" tag and collects the src value of tags starting with "img". The result is
	 * null, not an empty array, when nothing is found. For example, "<p><img src='a.png'
	 * width=10>" yields "a.png". An unquoted "<img src=b.png>" reads up to the next blank or the
	 * end of the tag, giving "b.png".
	 */
	private String[] getImgSrcs(String text) {
		List<String> images = null;
		int i = 0;
		while (i < text.length()) {
			int tag = text.indexOf('<', i);
			if (tag == -1)
				return images == null ? null : images.toArray(new String[0]);
			int tagEnd = text.indexOf('>', tag+1);
			// When a '<' has no closing '>', scanning resumes just after it.
			if (tagEnd == -1)
				i = tag+1;
			else {
				i = tagEnd+1;
				String tc = text.substring(tag+1, tagEnd);
				if (!tc.startsWith("img"))
					i = tagEnd;
				else {
					int srcIdx = tc.indexOf("src=");
					if (srcIdx == -1)
						continue;
					int startIdx = srcIdx + 4;
					char first = tc.charAt(startIdx);
					boolean quotes = first == '"' || first == '\'';
					String content;
					if (quotes)
						content = tc.substring(startIdx+1, tc.indexOf(first, startIdx+1));
					else {
						// unquoted value ends at the next blank or at the end of the tag
						int end = tc.indexOf(' ', startIdx+1);
						content = tc.substring(startIdx, end == -1 ? tc.length() : end);
					}
					// An empty src such as src="" is not collected.
					if (!content.isEmpty()) {
						if (images == null)
							images = new ArrayList<String>();
						images.add(content);
					}
				}
			}
		}
		return images == null ? null : images.toArray(new String[0]);
	}

	@Override
	public void startValidating() {
		validator.startValidating();
	}

	@Override
	public ValidationState getValidationState() {
		return validator.getValidationState();
	}

	@Override
	public String getChangesInformationMessage() {
		if (changeInfoMessage != null)
			return changeInfoMessage;
		else
			return validator.getChangesInformationMessage();
	}

	public void setChangesInformationMessage(String changeInfoMessage) {
		this.changeInfoMessage = changeInfoMessage;
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}

	@Override
	public void setVal(Object o) {
		String text = o != null ? o.toString() : null;
		if (text != null) {
			if (!text.isEmpty() && text.charAt(0) != ' ')
				text = " " + text;
			// Newlines become <br/> so that line breaks survive HTML rendering.
			text = text.replace("\n", "<br/>");
			this.setText(text);
		} else {
			this.setText(null);
		}
	}

	@Override
	public String getVal() {
		// This is the document's HTML markup as produced by the pane, not the plain string that
		// was passed to setVal.
		return getText();
	}

	@Override
	public boolean undo() {
		return validator.undo();
	}

	@Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		validator.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		return validator.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		// Falls back to the component name when no display name was set.
		return validationDisplayName != null ? validationDisplayName : getName();
	}

	@Override
	public void setValidationDisplayName(String validationDisplayName) {
		this.validationDisplayName = validationDisplayName;
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return validator.saveToBeans();
	}

	@Override
	public boolean checkLeaveOk() {
		return validator.checkLeaveOk();
	}

	@Override
	public void addValueChangeListener(PropertyChangeListener vc) {
		validator.addValueChangeListener(vc);
	}

	@Override
	public void setValidationCondition(Condition condition) {
		validator.setValidationCondition(condition);
	}

	@Override
	public Validator getValidator() {
		return validator;
	}

	@Override
	public void setEditable(boolean editable) {
		// ignored
	}

	@Override
	public void setBean(IDABean bean) {
		// Setting null makes the next image lookup search the parent chain again.
		this.bean = bean;
	}

	@Override
	public IDABean getBean() {
		return bean;
	}

}
