package ida.gui.tools;

import ida.base.Env;
import ida.base.FileOperations;
import ida.base.OSCheck;
import ida.base.config.PathResolver;
import ida.base.data.links.ExternalLink;
import ida.base.data.links.LinkType;
import ida.base.gui.ColorHelper;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ValidatableElement;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * A label with enhanced functions.
 * <ul>
 * <li>can be referenced as a target by {@link JLabel#setLabelFor(Component)}</li>
 * <li>can display the value as a link</li>
 * </ul>
 * 
 */
public class LinkLabel extends JLabel implements PropertyChangeListener{

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(LinkLabel.class);
    private final ExternalLink link;
    private final ValidatableElement listenTo;
    /**
     * Not serialized. It is derived again by the updateLinkability methods.
     */
    private transient URL linkURL;
    
    /**
     * A label with enhanced functions.
     * <ul>
     * <li>can be referenced as a target by {@link #setLabelFor(Component)}</li>
     * <li>can display the value of the given validator (listentTo) as a link</li>
     * <li>can display the given link and possibly use the value of given validator (listenTo) as substitution.</li>
     * </ul>
     * 
     * @param link --- Predetermined link. If not null, then this one will have precedence over a text defined by setText.
     * Then an attached {@link ExternalLink#getLinkURL()} will be used as template, which is filled with the value
     * of ValidatableElement given by listenTo.
     * @param listenTo --- Can be null, then updateLinkability() has to be called explicitly.
     * Is listened to and reacts on setValue() by updateLinkability().
     */
    public LinkLabel(ExternalLink link, ValidatableElement listenTo) {
        this.link = link;
        this.listenTo = listenTo;
        // The listener is registered before the first updateLinkability() call. It keeps the link
        // in step with every later value change.
        if(listenTo != null){
            listenTo.addValueChangeListener(this);
            if(listenTo instanceof Component){
                setLabelFor((Component)listenTo);
            }
        }
        // startHTML and endHTML are field initializers, so they are already set when init and
        // updateLinkability run here.
        init();
        
        updateLinkability();
    }
    
    /**
     * The given link and/or associated value as string.
     * @return --- Can return null
     */
    private String getLinkStr(){
        if(link != null){
            Trans url = link.getLinkURL();
            if(url == null){
                return null;
            }
            
            // The placeholder is looked for in the default translation, but the current
            // translation is what gets filled.
            boolean replace = url.getDefaultTranslation().contains("%s");
            if(!replace){
                // URL is fix text
                return url.getTranslation();
            }
            else{
                // a value string should be inserted
                Object rVal = listenTo == null ? null:listenTo.getVal();
                // A template needing a value yields no link until a value exists.
                if(rVal == null){
                    // no sub string given
                    return null;
                }
                String replacement = TypeConverter.convertToString(rVal);                
                return url.getTranslation(replacement);
            }
        }
        else{
            // takes value of other element
            if(listenTo != null){
                Object o = listenTo.getVal();
                if(o == null){
                    return null;
                }
                return TypeConverter.convertToString(o);
            }
            else{
                // return label text
                return getText();
            }
        }
    }
    
    /**
     * Checks the text of the listen-to-validatior. Updates icon.
     */
    private void updateLinkability(){        
        String linkStr = getLinkStr();
         // A null or empty link string removes the link style, the cursor and the icon.
         if(linkStr == null || linkStr.isEmpty()){
            linkURL = null;
            setLinkEnabled(false);
            return;
        }
         // there is a link
         if(link != null){
             if(link.getLinkType() == LinkType.BROWSE){
                 // create browse link from resource
                 boolean valid = checkURL(linkStr);
                 // An unusable browse string returns without changing the current link state.
                 if(!valid){
                     return;
                 }
             }
             else if(link.getLinkType() == LinkType.FILE){
                 // create file link
                 updateLinkability(linkStr);
             }
             else{
                 // assume mailto
                 setLinkEnabled(true);
             }
         }
         else{
             // no link given, derive from text
             updateLinkability(linkStr);
         }
         
    }
    
    private void init(){
        
        addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                startLink();
            }
            
        });
    }
    
    /**
     * Retrieved the determined link and starts this
     * appropriately (as file, URL, mail to, ...).
     */
    private void startLink(){
        
        if(link != null){
            // Browse and file links do nothing on click until a linkURL has been found.
            if(link.getLinkType() == LinkType.BROWSE ||
                    link.getLinkType() == LinkType.FILE){
                if(linkURL != null){
                    FileOperations.startURL(linkURL);
                }
                return;
            }
            
            // MAILTO
            if(link.getLinkType() == LinkType.MAILTO){
                String mailAddress;
                if(linkURL != null){
                    // mail link was detected?
                    mailAddress = linkURL.toExternalForm();
                }
                else{
                    // use underlying link/text/value
                    mailAddress = getLinkStr();
                }
                if(mailAddress != null){
                    // The mailto scheme is added only when missing, so "mailto:" never appears
                    // twice.
                    if(!mailAddress.startsWith("mailto:")){
                        mailAddress = "mailto:" + mailAddress;
                    }
                    try {
                        Desktop.getDesktop().mail(new URI(mailAddress));
                    } catch (Exception e) {
                        // no e-mail client?                        
                        log.warn("cannot mail to "+mailAddress,e);
                    }
                }
                return;
            }
        }
        // default
        if(linkURL != null){
            FileOperations.startURL(linkURL);
        }
    }
    
    @Override
    public void setText(String text) {
        super.setText(text);
        
        // With a listened element but no fixed link, the element's value drives the link and the
        // plain text is not checked.
        if(listenTo == null && link == null){
            // no proposal, check text itself
            updateLinkability(text);
        }
        else if(link != null){
            // link has precedence
            formatText();
        }
    }
    
    private Icon getIconFor(URL url){
        if(url != null){
            // derive
            if(url.getProtocol().equals("file")){
                return getIconFor(toFile(url));
            }
            else{
                // http
                if(link != null && link.getLinkType() != null){
                    return link.getLinkType().getIcon();
                }
                return LinkType.BROWSE.getIcon();
            }
        }
        // no url
        if(link != null && link.getLinkType() != null){
            return link.getLinkType().getIcon();
        }
        return null;
    }
    
    /**
     * Supplies link decoration as an icon.
     * @param file --- the file to get the system icon for
     * @return Maybe null
     */
    private Icon getIconFor(File file){
        if(Env.isWindows()){
            // Other operating systems require a different mechanism.
            FileSystemView fsv = FileSystemView.getFileSystemView();
            // A system icon is returned only on Windows. Elsewhere there is no icon.
            return fsv.getSystemIcon(file);
        }
        else{
            return null;
        }
    }
    
    /**
     * The link color is read once, when the label is constructed.
     */
    private final String startHTML = "<html><a href=\"\" style=\"color: "+ColorHelper.getHTMLLinkColor()+"\">";
    private final String endHTML = "</a></html>";
    
    /**
     * Adds or removes link decoration of the current text as html.
     */
    public void formatText(boolean format){
        String text = getText();
        if(format){
            // The wrapper check keeps repeated calls from nesting the HTML. "abc" becomes
            // startHTML + "abc" + endHTML exactly once.
            if(!(text.startsWith(startHTML) && text.endsWith(endHTML))){
                super.setText(startHTML+text+endHTML);
            }
            else{
                // already a link
                super.setText(text);
            }
        }
        else{
            // remove
            if(text.startsWith(startHTML) && text.endsWith(endHTML)){
                super.setText(text.substring(startHTML.length(), (text.length() - endHTML.length())));
            }
            else{
                // already plain
                super.setText(text);
            }
        }        
    }
    
    /**
     * Adds link decoration to current text as html if linkURL or link is != null;
     */
    public void formatText(){
        formatText(linkURL != null || link != null);
    }
    
    /**
     * Checks given String whether it represents an existing Resource and 
     * sets depending style.
     * @param s --- Can be null/empty
     */
    public void updateLinkability(String s){
        // Blank input leaves the current link state unchanged.
        if(s == null || s.trim().length() < 1){
            return;
        }
        
        // check as File
        File f = new File(s);
        if(exists(f)){
            updateLinkability(f);
            return;
        }
        if(!f.isAbsolute()){
            // find with default root dir
            File relFile = PathResolver.findRelFile(s);
            if(relFile != null){
                f = relFile;
            }
            if(exists(f)){
                updateLinkability(f);                
                return;
            }
        }
        
        // check as URL
        try {
            // Text that is neither an existing file nor a URL removes the link.
            URL u = new URL(s);
            checkURL(u);
        } catch (MalformedURLException e) {
            // no url
            linkURL = null;
            setLinkEnabled(false);
            return;
        }
    }
    
    /**
     * Checks, if given file points to an existing resource,
     * which can be a file, direktory, drive, ...
     * @param f --- can be null
     * @return true, if the resource exists
     */
    private boolean exists(File f){
        if(f == null){
            return false;
        }
        // checks the volume before the file itself
        if(!FileOperations.doesVolumeExist(f)){
            return false;
        }
        return f.exists();
    }
    
    /**
     * Checks given file link and enables/disables this label
     * accordingly, including using of settings of a possibly shown icon.
     * @param link --- May, but does not have to exist
     */
    public void updateLinkability(File link){
        // An existing file becomes a file URL and enables the link.
        if (link.exists()) {
            try {
                linkURL = link.toURI().toURL();
            } catch (MalformedURLException ex) {
                // shouldn't happen
            }
        }
        else{
            // not existent file
            if(!link.isAbsolute()){
                // might be relative to a known root directory
                File relFile = PathResolver.findRelFile(link.getPath());
                // A relative path is retried through its resolved file. If nothing is found, the
                // method returns without touching linkURL or the style.
                if(relFile != null && relFile.exists()){
                    updateLinkability(relFile);
                }
                return;
            }
            else{
                // not existent, but is absolute
                linkURL = null;
            }
        }

        setLinkEnabled();
    }
    
    /**
     * Enables/disables this label depending of existence of {@link #linkURL}
     * and includes using of settings of an icon and link-title style.
     */
    private void setLinkEnabled(){
        setLinkEnabled(linkURL != null);
    }
    
    /**
     * Includes using of settings of an icon and link-title style.
     */
    private void setLinkEnabled(boolean enabled) {
        if (enabled) {
            formatText(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setIcon(getIconFor(linkURL));
        } else {
            formatText(false);
            setCursor(Cursor.getDefaultCursor());
            setIcon(null);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateLinkability();
    }
    
    /**
     * Checks the given text as URL; retries with https, if no protocol is given.
     * @param s --- The text to check
     * @return Returns false, if again "no protocol" (then do no further
     *  checks)
     */
    private boolean checkURL(String s){
        try {
            URL u = new URL(s);
            checkURL(u);
            return true;
        } catch (MalformedURLException e) {
            if(e.getMessage().startsWith("no protocol")){
                // try default browsing
                return checkURL("https://" + s);
            }
            return false;
        }
    }
    
    private void checkURL(URL u){
        // File URLs are checked for existence. Other protocols are accepted without any check.
        if (u.getProtocol().equals("file")) {
            updateLinkability(toFile(u));
        } else {
            linkURL = u;
            setLinkEnabled();
        }
    }
    
    /**
     * Warning: Is system dependent!
     * @param fileURL --- A URL with protocol file
     * @return The file the URL points to
     */
    private File toFile(URL fileURL){
        try {
            return new File(fileURL.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            // keep the raw file part of the URL
        }
        String f = fileURL.getFile();
        // windows stuff: remove leading slash after protocol
        if(f.startsWith("/") && OSCheck.getOperatingSystemType().equals(OSCheck.OSType.Windows)){
            f = f.substring(1);
        }
        return new File(f);
    }
    
    /**
     * Returns text (will be without link decoration).
     */
    public String getUnformattedText(){
        String text = getText();
        // The wrapper is removed only when both the start and end markers are present.
        if((text != null) && (!text.isEmpty()) && text.startsWith(startHTML) && text.endsWith(endHTML)){
            text = text.substring(startHTML.length(), (text.length() - endHTML.length()));
        } 
        return text;
    }
}
