/*
 * Builds a Photo from obj's toString path, resolved through
 * PathVariableResolver.convertToPhotoFile; obj must be non-null.
 */
package ida.gui.tools.refl;

import ida.base.config.PathVariableResolver;
import ida.data.photo.Photo;

public class PhotoConverter implements ClassConverter<Photo>{

	@Override
	public Photo convert(Object obj, Class<Photo> targetClass, String originStr) {
		String photoPath = obj.toString();
		return new Photo(PathVariableResolver.convertToPhotoFile(photoPath));
	}
}
