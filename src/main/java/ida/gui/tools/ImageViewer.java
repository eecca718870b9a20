/*
 * Shows one photo in a frame, sized to fit the screen, with a zoom panel on top and mouse dragging
 * that either pans the scroll pane or moves the whole window. The constructor records the photo's
 * full size, shrinks it if needed and sets a matching zoom factor before it starts listening to
 * the zoom panel. Each later "zoomFactor" change rescales from that full size and restores the
 * relative scroll position. Scroll bar visibility, tracked by component listeners, picks the
 * cursor.
 */
package ida.gui.tools;

import ida.base.gui.basement.WindowTools;
import ida.data.IDABean;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.gui.open_beans.instrument.iview.ZoomPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Shows a {@link Photo}.
 * 
 * 
 */
public class ImageViewer extends JFrame implements PropertyChangeListener{

    private static final Logger log = Logger.getLogger(ImageViewer.class);
    private static final long serialVersionUID = 1L;
    
    private static final Trans IMAGE_TITLE = new Trans("IMAGE_TITLE",
            "Fotoansicht %s, %s");
    
    /**
     * Full pixel size of the photo; each zoom factor is applied to this size, never to the icon
     * currently shown.
     */
    private Dimension origSize = null;
    private JScrollPane scroller;
    private JLabel label;
    private ZoomPanel zoomPanel;
    private final Photo photo;
    
    /**
     * Scroll bars of the scroller, cached once; drag and zoom read and set their values directly.
     */
    private JScrollBar hb;
    private JScrollBar vb;

    /**
     * Shows the given photo in this viewer.
     * @param parentBean --- Can be null, otherwise used for a more detailed title
     * @param photo --- The photo to show
     */
    public ImageViewer(IDABean parentBean, Photo photo){
        this.photo = photo;
        Dimension ss = WindowTools.getSceenSize();
        // The image may take the screen size minus 100 pixels in width and 300 pixels in height.
        int maxWidth = ss.width-100;
        int maxHeight = ss.height-300;
        Dimension max = new Dimension(maxWidth,maxHeight);
        ImageIcon ii;
        try {
            // The icon fetched with an unbounded box gives the size stored as origSize.
            ii = photo.getScaledPhoto(new Dimension(Integer.MAX_VALUE,
                    Integer.MAX_VALUE), true, false);
            origSize = new Dimension(ii.getIconWidth(),ii.getIconHeight());
            
            if(ii.getIconWidth() > maxWidth || ii.getIconHeight() > maxHeight){
                // need zoom
                float wv = (float)maxWidth/ii.getIconWidth();
                float hv = (float)maxHeight/ii.getIconHeight();
                // The smaller ratio is kept so both sides fit: with a 1820x780 limit and a
                // 3640x3120 photo, wv is 0.5, hv is 0.25, so v is 0.25 and zoomFactor 25.
                float v = wv;
                if(wv > hv){
                    v = hv;
                }
                int zoomFactor = (int)(v * 100);
                ii = photo.getScaledPhoto(max,true,false);
                // The zoom listener is only added further down, so setting the factor here does
                // not run zoom().
                getZoomPanel().setZoomFactor(zoomFactor);
            }
        } catch (Exception e) {
            log.error("cannot show photo "+photo.getPhotoFileStr(),e);
            // On failure the constructor returns early, so the frame gets no content and is never
            // shown.
            return;
        }
        
        boolean titleSet = false;
        if(parentBean != null){
            // more context info
            PhotoAlbum pa = parentBean.getPhotoAlbum(true);
            if(pa != null){
                PhotoCategory pc = parentBean.getPhotoAlbum(true).getPhotoCategory(photo);
                // The title combines the parent's display name with the photo's category name and
                // its number in that category.
                setTitle(IMAGE_TITLE.getTranslation(parentBean.getDisplayName(),
                        pc.getDefinition().getName() + " " + pc.getNrOf(photo)));
                titleSet = true;
            }            
        }
        if(!titleSet){
            // no context object or no photo album
            setTitle(photo.getName());
        }
        
        JPanel cp = new JPanel(new BorderLayout());
        
        label = new JLabel(ii);
        
        label.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                // Press point in label coordinates, on screen, and the scroll values at that
                // moment; drag() measures everything against these.
                dragStart = e.getPoint();
                dragStartOnScreen = e.getLocationOnScreen();
                dragStartScroll = new Point(scroller.getHorizontalScrollBar().getValue(),scroller.getVerticalScrollBar().getValue());
            }

        });
        label.addMouseMotionListener(new MouseMotionAdapter() {
            
            @Override
            public void mouseDragged(MouseEvent e) {
                ImageViewer.this.drag(e);
            }
            
        });
        scroller = new JScrollPane(label);
        
        hb = scroller.getHorizontalScrollBar();
        vb = scroller.getVerticalScrollBar();
        // Scroll bar visibility decides the cursor; these listeners keep the two flags in step
        // when the scroll pane shows or hides a bar.
        vb.addComponentListener(new ComponentAdapter() {
            
            @Override
            public void componentShown(ComponentEvent e) {
                vertScrollVis = true;
                updateCurser();
            }
            
            @Override
            public void componentHidden(ComponentEvent e) {
                vertScrollVis = false;
                updateCurser();
            }
            
        });
        hb.addComponentListener(new ComponentAdapter() {
            
            @Override
            public void componentShown(ComponentEvent e) {
                horScrollVis = true;
                updateCurser();
            }
            
            @Override
            public void componentHidden(ComponentEvent e) {
                horScrollVis = false;
                updateCurser();
            }
            
        });
        hb.setUnitIncrement(50);
        hb.setBlockIncrement(100);
        vb.setUnitIncrement(50);
        vb.setBlockIncrement(100);
        
        cp.add(scroller,BorderLayout.CENTER);
        cp.add(getZoomPanel(),BorderLayout.NORTH);
        getZoomPanel().addPropertyChangeListener("zoomFactor", this);
        setContentPane(cp);
        pack();
        WindowTools.centerWindow(this);
        
        setVisible(true);
        // The flags are read after showing the frame, because the listeners only report later
        // visibility changes.
        horScrollVis = hb.isVisible();
        vertScrollVis = vb.isVisible();
        updateCurser();
        
        // One key listener goes to frame, label and zoom panel, so zoom keys work whichever of
        // them has focus.
        KeyListener kl = getZoomPanel().createZoomKeyListener();
        addKeyListener(kl);
        label.addKeyListener(kl);
        getZoomPanel().addKeyListener(kl);
    }
    
    private boolean horScrollVis = false;
    private boolean vertScrollVis = false;
    
    private void updateCurser(){
        boolean hand = horScrollVis || vertScrollVis;
        if(hand){
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else{
            label.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    private Point dragStart;
    private Point dragStartOnScreen;
    private Point dragStartScroll;
    
    /**
     * With a visible scroll bar, the mouse moving right or down scrolls back: press at screen
     * (500,400) with scroll (200,100), drag to (530,380) gives dx 30, dy -20, so scroll (170,120),
     * never below 0.
     */
    private void drag(MouseEvent e){
        if(dragStart == null){
            // not pressed?
            return;
        }
        
        boolean scrolls = vb.isVisible() || hb.isVisible();
        if(scrolls){
            int dx = e.getXOnScreen() - (int)dragStartOnScreen.getX();
            int dy = e.getYOnScreen() - (int)dragStartOnScreen.getY();
            int sx = (int)dragStartScroll.getX() - dx;
            int sy = (int)dragStartScroll.getY() - dy;
            sx = Math.max(0, sx);
            sy = Math.max(0, sy);
            hb.setValue(sx);
            vb.setValue(sy);
        }
        else{
            // no scrolling, move window
            Point dScreen = getLocationOnScreen();
            Point lScreen = label.getLocationOnScreen();
            int wDiff = (int)(dScreen.getX() - lScreen.getX());
            int hDiff = (int)(dScreen.getY() - lScreen.getY());
            int x = e.getXOnScreen() - (int)dragStart.getX() + wDiff;
            int y = e.getYOnScreen() - (int)dragStart.getY() + hDiff;
            setLocation(x,y);
        }
    }
    
    /**
     * Created lazily because the constructor may need it for the initial zoom factor before the
     * layout is built.
     */
    private ZoomPanel getZoomPanel() {
        if (zoomPanel == null) {
            zoomPanel = new ZoomPanel(null);
        }
        return zoomPanel;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("zoomFactor")){
            zoom();
        }
    }
    
    private void zoom(){
        
        // Positions are kept as fractions of the maximum: value 500 of 2000 is 0.25, so after the
        // image doubles to a maximum near 4000 the value becomes about 1000.
        float hPerc = (float)hb.getValue() / hb.getMaximum();
        float vPerc = (float)vb.getValue() / vb.getMaximum();
        
        int zf = getZoomPanel().getZoomFactor();
        double factor = zf / 100.0f;
        log.trace("zoom to factor "+zf);
        
        // E.g. origSize 3000x2000 at zoom factor 50 gives 1500x1000.
        int newWidth = (int)(origSize.getWidth() * factor);
        int newHeight = (int)(origSize.getHeight() * factor);
        Dimension newSize = new Dimension(newWidth,newHeight);
        try {
            label.setIcon(photo.getScaledPhoto(newSize,true,true));
        } catch (Exception e) {
            log.error("cannot show photo "+photo.getPhotoFileStr(),e);
            return;
        }
        // Validation makes the scroll bars take the new icon size, so their new maxima are used
        // when the old fractions are restored.
        scroller.validate();
        
        int hNew = (int)(hb.getMaximum()*hPerc);
        hb.setValue(hNew);
        int vNew = (int)(vb.getMaximum()*vPerc);
        vb.setValue(vNew);
    }
    
}
