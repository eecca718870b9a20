/*
 * Shows the photos of one or more beans as captioned thumbnails in a grid whose column count
 * follows the main frame width. A call to view stores the beans and category numbers, then update
 * clears the grid, picks a placeholder image, builds one PhotoPanel per photo and collects
 * photo/label pairs for a PhotoAlbumLoader. The loader is only created there, so startLoad must
 * follow a successful view or update to fill the labels in a background thread. A progress bar
 * sits at the top until the loader reports completion, and close cancels a created loader.
 * Subclasses supply the button on each caption and may turn on scrolling.
 */
package ida.gui.base_components.photo;

import ida.base.gui.ColorHelper;
import ida.base.gui.basement.UMH;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.Application;
import ida.core.ConfigFolderInfo;
import ida.data.IDABean;
import ida.data.person.Person;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.MiniPhotosManager;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.gui.open_beans.photo_album.PhotoAlbumLoader;
import ida.gui.open_beans.photo_album.PhotoLabel;
import ida.gui.open_beans.photo_album.PhotoLabelPair;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.persistent_objects.SwingWorkerRunnable;
import ida.gui.tools.LoadBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * {@link PhotoViewer} Implementierung die eine Liste von Bildern ({@link PhotoPanel}) unter einander bzw nebeneinander
 * darstellt
 */
public abstract class PhotoCollectionPanel extends JPanel implements PhotoViewer, AutoCloseable
{
    private static final Logger log = Logger.getLogger(PhotoCollectionPanel.class);

    private static final long serialVersionUID = 1L;

    private static final Trans NOT_FOUND = new Trans("NOT_FOUND",
            "Nicht gefunden: %s");

    private static final Trans INIT_LOAD = new Trans("INIT_LOAD",
            "Initialisiere Ladevorgang für %s Fotos");

    private static final Trans ERROR_INITIALISING = new Trans(
            "ERROR_INITIALISING", "Fehler bei der Initialisierung der Fotoansicht");

    private final JPanel photosPanel;

    /**
     * Berechnet die Anzahl der Spalten des Bilder-GridLayouts
     * 
     * @return die Anzahl der Spalten des Bilder-GridLayouts
     */
    protected int calculateColCount()
    {
        // Integer division of frame width by thumbnail size, so a 1000 px frame with 200 px
        // thumbnails gives 5 columns and leftover width is dropped.
        return Application.getApp().getMainFrame().getWidth()
                / ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE).intValue();
    }

    /**
     * Leerer Konstruktor. Erzeugt ein BorderLayout mit einem JPanel wo mit GridLayout die Bilder dargestellt werden
     */
    public PhotoCollectionPanel()
    {
        setLayout(new BorderLayout());

        this.photosPanel = new JPanel();
        // Each resize of this panel re-checks the column count so the grid reflows with the frame.
        this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                updatePhotosPanelLayout();
            }
        });

        // The grid is wrapped in a scroll pane only when scroll() says so; scroll() runs inside
        // this constructor, so an override cannot rely on subclass fields, which are not yet set
        // at that point.
        Component c = photosPanel;

        if (scroll())
        {
            JScrollPane jsp = new JScrollPane(c);
            // Scrolls 40 pixels per arrow click instead of the small default step.
            jsp.getVerticalScrollBar().setUnitIncrement(40);
            c = jsp;
        }

        add(c, BorderLayout.CENTER);

        // With no beans yet, this update only installs the first grid layout and returns false.
        update();
    }

    /**
     * Subclasses return true to get a scroll pane around the grid; it is read once, during
     * construction.
     */
    protected boolean scroll()
    {
        return false;
    }

    /**
     * -1 marks that no grid layout is installed yet; field initializers run before the constructor
     * body, so this value holds when the constructor calls update.
     */
    int colCount = -1;

    /**
     * Die Objekte, für die Bilder dargestellt werden
     */
    protected IDABean[] beans;
    /**
     * Category numbers to show, or null for all categories, which update2 honours only for a
     * single bean.
     */
    private List<Integer> categories;

    /**
     * Die Definitionen der dargestellten Kategorien
     */
    protected Set<CategoryDefinition> catDefinitions;

    /**
     * Created anew by each update that finds photos; startLoad runs it and close cancels it.
     */
    private PhotoAlbumLoader loader;

    /**
     * Aktualisiert das Layout des Bilder {@link GridLayout}
     */
    public void updatePhotosPanelLayout()
    {
        int oldColCount = colCount;
        colCount = calculateColCount();

        // The layout is replaced only when the count changes, and validate is skipped the first
        // time because the panel is still being constructed.
        if (oldColCount != colCount)
        {
            // Zero rows with a fixed column count lets GridLayout add rows as panels arrive; 5 px
            // gaps separate the thumbnails.
            photosPanel.setLayout(new GridLayout(0, colCount, 5, 5));
            if (oldColCount != -1)
            {
                photosPanel.validate();
            }
        }
    }

    /**
     * Persons get the person placeholder; every other bean, including null, gets the generic image
     * placeholder.
     */
    public static Photo getNoPhotoPhoto(IDABean bean)
    {
        if (bean instanceof Person)
        {
            return ConfigFolderInfo.getInfo().getNoPersonPhoto();
        }

        return ConfigFolderInfo.getInfo().getNoImagePhoto();
    }

    /**
     * Erzeugt zu dem Foto Dateinamen des zu ladenden Fotos ein {@link PhotoLabel}, das dann anschließend geladen wird.
     * 
     * @param photo
     *            das aktuelle Foto
     * @param noPhotoPhoto
     *            das Bild, das angezeigt wird, wenn kein Foto vorhanden ist
     * @return das erzeugte {@link PhotoLabel}
     */
    private PhotoLabel createPhotoLabel(Photo photo, Photo noPhotoPhoto)
    {
        PhotoLabel mini = new PhotoLabel(
                ViewConfig.get(VCKeys.PHOTO_MINIATURE_SIZE).intValue(),
                noPhotoPhoto);

        // Nothing is loaded here: the label only gets its size, placeholder, waiting state and
        // tooltip, and the pair built from it later goes to the loader.
        mini.startWait();

        File orig = photo.getPhotoFile();
        File alt = MiniPhotosManager.getAlternativePhoto(orig);

        // The tooltip names the alternative file from MiniPhotosManager when it exists, else the
        // original, else a not-found message with the original path.
        if (alt.exists())
        {
            mini.setToolTipText(alt.getAbsolutePath());
        }
        else if (orig.exists())
        {
            mini.setToolTipText(orig.getAbsolutePath());
        }
        else
        {
            mini.setToolTipText(NOT_FOUND.getTranslation(orig.getAbsolutePath()));
        }

        return mini;
    }

    @Override
    public boolean view(IDABean[] beans, List<Integer> categories, StandardCategories stdCats)
    {
        // Both are read by update, which rebuilds the whole view from them.
        this.beans = beans;
        this.categories = categories;

        return update();
    }

    /**
     * Aktualisiert die Darstellung. Fehler werden protokolliert und gemeldet.
     */
    public boolean update()
    {
        // Throwable is caught so any error while building the view is logged, shown to the user
        // and reported as false instead of escaping to the Swing caller.
        try
        {
            return update2();
        }
        catch (Throwable t)
        {
            log.error(ERROR_INITIALISING.getTranslationLog(), t);
            UMH.error(ERROR_INITIALISING.getTranslation(), t);

            return false;
        }
    }

    /**
     * Resets the grid and category definitions and picks the placeholder from the first bean only,
     * so every label uses that bean's type. With no beans it validates the emptied panel and
     * returns false, which ends update2.
     */
    private boolean clear()
    {
        if (photosPanel == null)
        {
            return false;
        }

        photosPanel.removeAll();
        catDefinitions = new HashSet<>();

        noPhotoPhoto = getNoPhotoPhoto(beans != null && beans.length > 0
                ? beans[0]
                : null);

        updatePhotosPanelLayout();

        if (beans == null || beans.length == 0)
        {
            validate();

            return false;
        }

        return true;
    }

    /**
     * Placeholder chosen by clear and passed to every label built in the same update.
     */
    private Photo noPhotoPhoto;

    private boolean update2()
    {
        if (!clear())
        {
            return false;
        }

        List<PhotoLabelPair> toLoad = new ArrayList<>(10);

        // Three cases: one bean with categories null shows all its categories in album order; any
        // category list shows those categories across all beans; several beans with categories
        // null add nothing, so update returns false.
        if (beans.length == 1 && categories == null)
        {
            loadFromBean(beans[0], toLoad);
        }
        else if (categories != null)
        {
            loadFromCategoriesAndBeans(toLoad);
        }

        if (toLoad.isEmpty())
        {
            return false;
        }

        // The loader is built but not started here; startLoad runs it.
        loader = new PhotoAlbumLoader(toLoad);

        final LoadBar loadBar = new LoadBar(false);

        loadBar.getJProgressBar().setString(INIT_LOAD.getTranslation(toLoad.size()));
        add(loadBar.getJProgressBar(), BorderLayout.NORTH);

        loader.addListener(loadBar);

        // Only completion is handled: when loading ends, the progress bar is removed and the
        // layout refreshed.
        loader.addListener(new DataLoaderListener()
        {

            @Override
            public void incrementProgressValue(String next)
            {

            }

            @Override
            public void finishProgress()
            {
                PhotoCollectionPanel.this.remove(loadBar.getJProgressBar());
                PhotoCollectionPanel.this.validate();
            }

            @Override
            public void initProgress(String name, int gesamt)
            {

            }

        });

        photosPanel.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                log.info("photoPanel shown");
            }
        });

        return true;
    }

    private void loadFromBean(IDABean bean, List<PhotoLabelPair> toLoad)
    {
        // A bean without an album simply contributes no photos.
        PhotoAlbum album = bean.getPhotoAlbum(true);

        if (album == null)
        {
            return;
        }

        for (PhotoCategory cat : album.getSortedCategorys())
        {
            loadFromBeanCategory(toLoad, bean.getDisplayName(), cat);
        }
    }

    private void loadFromCategoriesAndBeans(List<PhotoLabelPair> toLoad)
    {
        // Order is category first, then bean: with categories 1 and 2 and beans A and B the panels
        // come as A/1, B/1, A/2, B/2. Beans lacking every requested category are dropped from
        // beans afterwards; captions already built used the full bean count.
        Set<IDABean> beansForPhotoCompare = new HashSet<>();

        for (Integer catNr : categories)
        {
            for (IDABean bean : beans)
            {
                PhotoAlbum album = bean.getPhotoAlbum(true);

                if (album != null)
                {
                    PhotoCategory cat = album.getPhotoCategory(catNr.intValue());

                    if (cat != null)
                    {
                        catDefinitions.add(cat.getDefinition());
                        beansForPhotoCompare.add(bean);

                        loadFromBeanCategory(toLoad, bean.getDisplayName(), cat);
                    }
                }

            }
        }

        if (beansForPhotoCompare.size() < beans.length)
        {
            beans = beansForPhotoCompare.toArray(new IDABean[0]);
        }

    }

    private void loadFromBeanCategory(List<PhotoLabelPair> toLoad, String beanDisplayName,
            PhotoCategory cat)
    {
        // Photo numbers in captions start at 1 and count within one category.
        int pidx = 1;

        for (Photo photo : cat.getPhotos())
        {
            PhotoPanel pp = createPhotoPanel(beanDisplayName, pidx, cat, photo, noPhotoPhoto);

            if (pp != null)
            {
                toLoad.add(new PhotoLabelPair(photo, pp.photoLabel));
            }

            pidx++;
        }
    }

    /**
     * Startet den Lade {@link Thread} für die Bilder der Liste.
     */
    public void startLoad()
    {
        new Thread(new SwingWorkerRunnable(loader, "PhotoAlbumLoader")).start();

    }

    private PhotoPanel createPhotoPanel(String beanDisplayName, int photoNr, PhotoCategory cat,
            Photo photo, Photo noPhotoPhoto)
    {
        StringBuilder name = new StringBuilder();

        // Name zusammenbauen

        // Nur wenn der Bean Name gedruckt wird muss die Kat vom Bean getrennt werden

        boolean catInName = categories == null || categories.size() > 1;

        // The bean name appears only for several beans, the category name when all or more than
        // one category is shown, and the number only when the category holds several photos. With
        // two beans, one category and three photos, the second caption is the display name plus "
        // 2"; with one bean and one category holding one photo it is empty.
        if (beans.length > 1)
        {
            name.append(beanDisplayName);

            if (catInName)
            {
                name.append(" - ");
            }
        }

        if (catInName)
        {
            name.append(cat.getDefinition().getName());
        }

        if (cat.getPhotos().size() > 1)
        {
            name.append(" ").append(photoNr);
        }

        PhotoLabel pl = createPhotoLabel(photo, noPhotoPhoto);
        PhotoPanel pp = new PhotoPanel(photo, cat, pl, name.toString());

        // The panel enters the grid at once, before its image is loaded, so grid order is
        // collection order.
        photosPanel.add(pp);

        return pp;
    }

    /**
     * Called from each PhotoPanel's constructor while its caption strip is built; null means no
     * button beside the caption.
     */
    protected abstract JButton getButton(PhotoPanel photoPanel);

    /**
     * One grid cell: the photo label in the centre and a shaded caption strip below, with the
     * optional subclass button at its right.
     */
    protected class PhotoPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        public final Photo photo;
        public final PhotoCategory cat;
        public final PhotoLabel photoLabel;
        private final String name;

        public PhotoPanel(Photo photo, PhotoCategory cat, PhotoLabel pl, String name)
        {
            super();

            this.photo = photo;
            this.cat = cat;
            this.photoLabel = pl;
            this.name = name;

            init();
        }

        /**
         * Returns the caption rather than a name set through setName.
         */
        @Override
        public String getName()
        {
            return name;
        }

        private void init()
        {
            setLayout(new BorderLayout());
            add(photoLabel, BorderLayout.CENTER);

            JPanel bottomPanel = new JPanel();
            bottomPanel.setBackground(ColorHelper.getBackgroundShadow());
            bottomPanel.setOpaque(true);
            // HTML text lets the label wrap the caption over several lines.
            JLabel nameLabel = new JLabel("<html><b>" + name + "</b></html>");
            nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
            nameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            bottomPanel.setLayout(new BorderLayout());
            bottomPanel.add(nameLabel, BorderLayout.CENTER);

            FontMetrics fm = nameLabel.getFontMetrics(nameLabel.getFont());
            int lineHeight = fm.getHeight();

            JButton b = getButton(this);

            if (b != null)
            {
                bottomPanel.add(b, BorderLayout.EAST);
            }

            // The caption height is estimated in lines: with a 200 px label, a 40 px button and a
            // 350 px wide caption, the width is 160, 350 / 160 + 1 gives 3, so the strip is 160
            // wide and three line heights tall. The + 1 keeps at least one line.
            int lineWidth = photoLabel.getPreferredSize().width - (b != null ? b.getPreferredSize().width : 0);

            int completeWidth = fm.stringWidth(name);
            int lineAmount = completeWidth / lineWidth + 1;

            Dimension dim = new Dimension(lineWidth, lineAmount * lineHeight);

            bottomPanel.setMaximumSize(dim);
            bottomPanel.setPreferredSize(dim);

            add(bottomPanel, BorderLayout.SOUTH);
            setBorder(BorderFactory.createLineBorder(ColorHelper.getBackgroundDarkShadow(), 5));
        }
    }

    protected void removePhotoPanel(PhotoPanel panel)
    {
        photosPanel.remove(panel);

        // doLayout and repaint reflow the grid at once rather than waiting for the next
        // validation.
        photosPanel.doLayout();
        photosPanel.repaint();
    }

    @Override
    public void close() throws IOException
    {
        // Without an update that found photos there is no loader and nothing to cancel.
        if (loader != null)
        {
            loader.cancel(true);
        }
    }
}
