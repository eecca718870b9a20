/*
 * Adds converters for photo, link and property-key types to the shared ClassConverters map and
 * registers Photo's string form with TypeConverter. Entries put here replace any earlier ones for
 * the same key, including the default BeanLink entry, so this must run before those types are
 * converted.
 */
package ida.gui.tools.refl;

import ida.data.links.BeanLink;
import ida.data.links.InstrumentLink;
import ida.data.links.PersonLink;
import ida.data.photo.Photo;
import ida.properties.PropertyKey;

/**
 * Registers additional converters that are not part of the default set in
 * {@link ClassConverters}.
 */
public class ConverterRegister {

    public static void registerConverters() {
        ClassConverters.converterClasses.put(Photo.class, PhotoConverter.class);
        ClassConverters.converterClasses.put(PersonLink.class, BeanLinkConverter.class);
        ClassConverters.converterClasses.put(InstrumentLink.class, BeanLinkConverter.class);
        ClassConverters.converterClasses.put(BeanLink.class, BeanLinkConverter.class);
        ClassConverters.converterClasses.put(PropertyKey.class, PropertyKeyConverter.class);
        TypeConverter.registerConverters(Photo.class, Photo::toPhotoFileStr);
    }

}
