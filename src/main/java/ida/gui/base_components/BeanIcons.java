/*
 * Shared icons for person and instrument beans, loaded once through IDAIcons when the class is
 * initialized. The names end in the pixel size; most subjects come in 16, 24 and 32 px, but some
 * only in a subset.
 */
package ida.gui.base_components;

import ida.base.IDAIcons;

import javax.swing.ImageIcon;

/**
 * Class containing all the generic Icons for the Beans
 */
public class BeanIcons {

    public static final ImageIcon ADD_PERSON_ICON16 = IDAIcons.getIcon("useradd16px.png");
    public static final ImageIcon ADD_PERSON_ICON24 = IDAIcons.getIcon("useradd24px.png");
    public static final ImageIcon ADD_PERSON_ICON32 = IDAIcons.getIcon("useradd32px.png");

    /**
     * The empty variants exist only in 16 and 32 px.
     */
    public static final ImageIcon PERSON_EMPTY_ICON16  = IDAIcons.getIcon("user_empty16px.png");
    public static final ImageIcon PERSON_EMPTY_ICON32  = IDAIcons.getIcon("user_empty32px.png");
    public static final ImageIcon PERSON_ICON16  = IDAIcons.getIcon("user16px.png");
    public static final ImageIcon PERSON_ICON24  = IDAIcons.getIcon("user24px.png");
    public static final ImageIcon PERSON_ICON32  = IDAIcons.getIcon("user32px.png");

    public static final ImageIcon PERSONS_ICON16  = IDAIcons.getIcon("users16px.png");
    public static final ImageIcon PERSONS_ICON24  = IDAIcons.getIcon("users24px.png");
    public static final ImageIcon PERSONS_ICON32  = IDAIcons.getIcon("users32px.png");
    
    /**
     * Adding an instrument has only a 16 px constant, backed by a file without a size suffix.
     */
    public static final ImageIcon ADD_INSTRUMENT_ICON16 = IDAIcons.getIcon("green_plus.png");


    public static final ImageIcon INSTRUMENT_ICON16  = IDAIcons.getIcon("violin_silhouette16px.png");
    public static final ImageIcon INSTRUMENT_ICON24  = IDAIcons.getIcon("violin_silhouette24px.png");
    public static final ImageIcon INSTRUMENT_ICON32  = IDAIcons.getIcon("violin_silhouette32px.png");
    
    public static final ImageIcon INSTRUMENT_EMPTY_ICON16  = IDAIcons.getIcon("violin_empty16px.png");
    public static final ImageIcon INSTRUMENT_EMPTY_ICON32  = IDAIcons.getIcon("violin_empty32px.png");
}
