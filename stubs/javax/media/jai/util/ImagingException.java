/*
 * Stand-in for javax.media.jai.util.ImagingException of Java Advanced Imaging, whose jar no Maven
 * registry serves. PhotoAlbumLoader only tests for this type; it is a plain RuntimeException.
 */
package javax.media.jai.util;

public class ImagingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ImagingException(String message, Throwable cause) {
		super(message, cause);
	}
}
