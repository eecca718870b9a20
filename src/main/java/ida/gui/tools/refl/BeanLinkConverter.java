/*
 * Converts an arbitrary object into a new BeanLink of the requested class. An object of the link's
 * linked class is set as the bean directly; anything else is parsed from its toString form. Null
 * input or a failed instantiation yields null.
 */
package ida.gui.tools.refl;

import ida.data.IDABean;
import ida.data.links.BeanLink;

import org.apache.log4j.Logger;

public class BeanLinkConverter implements ClassConverter<BeanLink<?>> {

    private static final Logger log = Logger.getLogger(BeanLinkConverter.class);
    @Override
    public BeanLink<?> convert(Object obj, Class<BeanLink<?>> targetClass, String originStr) {
        if (obj == null) {
            return null;
        }

        BeanLink<?> link;

        try {
            // The target class needs an accessible no-argument constructor; otherwise the error is
            // logged and null returned.
            link = targetClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            log.error("cannot instantiate bean link for conversion", e);
            return null;
        }

        // The link is asked for its linked class first, so it decides which objects are taken as
        // beans rather than parsed strings.
        if (link.getLinkedClass().isAssignableFrom(obj.getClass())) {
            @SuppressWarnings("unchecked") IDABean bean = (IDABean) obj;
            link.setBean2(bean);
            return link;
        } else {
            link.setAllFromStr(obj.toString());
            return link;
        }
    }
}
