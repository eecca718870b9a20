/*
 * Three link kinds, each able to return the icon shown beside a link of that kind.
 */
package ida.base.data.links;

import ida.base.IDAIcons;

import javax.swing.Icon;

/**
 * Kind of an external link: a web page, a local file or a mail address.
 */
public enum LinkType {

	BROWSE, FILE, MAILTO;

	/**
	 * @return The icon shown with a link of this kind.
	 */
	public Icon getIcon() {
		switch (this) {
		case FILE:
			return IDAIcons.getIconLED("folder");
		case MAILTO:
			return IDAIcons.getIcon("email_go.png");
		// Every kind other than FILE and MAILTO, which here means BROWSE, gets the web icon.
		default:
			return IDAIcons.getIconJLF("WebComponent16");
		}
	}

}
