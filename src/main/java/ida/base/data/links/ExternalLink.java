/*
 * Serializable value pairing an optional link kind with a translatable URL text, which may be a %s
 * template.
 */
package ida.base.data.links;

import java.io.Serializable;

import tf.base.Trans;

/**
 * A link to a web page, file or mail address; the URL text may be a template with %s.
 */
public class ExternalLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkType linkType;
	private final Trans linkURL;

	/**
	 * @param linkType may be null
	 */
	public ExternalLink(LinkType linkType, Trans linkURL) {
		this.linkType = linkType;
		this.linkURL = linkURL;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public Trans getLinkURL() {
		return linkURL;
	}

	/**
	 * @return "type:url" as in the property definitions, or only the URL without type.
	 */
	@Override
	public String toString() {
		// Prints the lowercased kind, a colon and the URL text, for example "mailto:" followed by
		// the address template; without a kind, only the URL text.
		return (linkType == null ? "" : linkType.name().toLowerCase() + ":") + linkURL;
	}

}
