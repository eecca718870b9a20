/*
 * Passes the parent constructor an array with only String, declaring a single text part.
 */
package ida.base.data.links;

import ida.data.properties.CombinedIDAProperty;

/**
 * Property value of type WEBLINK: one text part, the address of a web page.
 */
public class Weblink extends CombinedIDAProperty {

	private static final long serialVersionUID = 1L;

	public Weblink() {
		super(new Class<?>[] { String.class });
	}

}
