/*
 * Runs a photo comparison on several beans in two stages: callProcess narrows the beans to one
 * comparable group and returns a category chooser panel, and the chooser's listener starts the
 * comparison once the user picks categories. Beans without photos are dropped. Beans are compared
 * only when they share the same standard photo categories, so mixed input is cut down to the
 * largest such group. The kept beans are stored in a field that the listener reads later.
 * setParent must be called before a choice is made, because the comparison is shown in the
 * parent's process pane.
 */
package ida.gui.processes;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.photo.StandardCategories;
import ida.gui.base_components.photo.PhotoAlbumsViewPanel;
import ida.gui.persistent_objects.PhotoCategoryChooser;
import ida.gui.tools.valedit.ValidatableContainer;

import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Prozess, der Fotos mehrerer Objekte vergleicht.
 *
 */
public class ComparePhotos <B extends IDABean> implements BeansProcess<B> {

    private static final Logger log = Logger.getLogger(ComparePhotos.class);

    public static final Trans NO_INSTRUMENTS_CHOSEN = new Trans("NO_INSTRUMENTS_CHOSEN", "Keine Objekte für Fotovergleich ausgewählt");
    public static final Trans INSTRUMENTS_CONTAIN_NO_PHOTOS = new Trans("INSTRUMENTS_CONTAIN_NO_PHOTOS", "Die ausgewählten Objekte enthalten keine Fotos");
    public static final Trans PHOTO_COMPARISON_SELECTION_OF_CATS = new Trans("PHOTO_COMPARISON_SELECTION_OF_CATS", "Fotovergleich: Auswahl der Fotokategorien");
    public static final Trans PHOTO_COMPARISON_MULTIPLE_TYPES = new Trans("PHOTO_COMPARISON_MULTIPLE_TYPES", "Es wurden %d Instrumente mit %d unterschiedlichen Standardfotokategorien zum Vergleich ausgewählt.\nIm Vergleich können nur %d der Instrumente berücksichtigt werden.");


    /**
     * Beans left after filtering; set by callProcess and read when the comparison starts.
     */
    private B[] beans;
    private BeansProcessParent parent;

    @Override
    public void setParent(BeansProcessParent parent) {
        this.parent = parent;
    }

    public JPanel callProcess(B[] beans) {
        List<IDABean> beansList = filterUncomparableBeans(beans);
        if (beansList.isEmpty()) return null;
        // The cast works at run time because B erases to IDABean.
        this.beans = (B[]) beansList.toArray(new IDABean[0]);
        if (this.beans.length == 0) {
            log.warn(NO_INSTRUMENTS_CHOSEN.getTranslationLog());
            UMH.warn(NO_INSTRUMENTS_CHOSEN.getTranslation());
            return null;
        }
        PhotoCategoryChooser chooser = new PhotoCategoryChooser(this.beans);
        // An empty set of chooseable categories ends the process with a warning, before the
        // chooser is initialised.
        if (chooser.getChooseableCategories().isEmpty()) {
            log.warn(INSTRUMENTS_CONTAIN_NO_PHOTOS.getTranslationLog());
            UMH.warn(INSTRUMENTS_CONTAIN_NO_PHOTOS.getTranslation());
            return null;
        }
        chooser.init();
        // After filtering, all kept beans share the same standard categories, so those of the
        // first bean stand for the whole group.
        chooser.addPhotoCategoryChooserListener((chosenCategoryIDs) -> startComparison(chosenCategoryIDs, IDABeans.getStandardPhotoCategories(this.beans[0])));
        chooser.validate();
        return chooser;
    }

    private List<IDABean> filterUncomparableBeans(IDABean[] beans) {
        Map<StandardCategories, List<IDABean>> standardCategories = Stream.of(beans)
                .filter(IDABean::hasPhotos)
                .collect(Collectors.groupingBy(IDABeans::getStandardPhotoCategories));

        // Empty when no bean has photos; the user gets a blocking message, and callProcess returns
        // null for the empty list.
        if (standardCategories.isEmpty()) {
            UMH.blockingInfo(INSTRUMENTS_CONTAIN_NO_PHOTOS.getTranslation());
            return Collections.emptyList();
        } else if(standardCategories.size() == 1) {
            return standardCategories.values().iterator().next();
        }
        // On equal sizes the later group in the map's iteration order wins, because e1 is kept
        // only when it is strictly larger. Example: groups of 3, 2 and 1 keep the group of 3.
        Optional<List<IDABean>> reduced = standardCategories.values().stream()
                .reduce((e1, e2) -> (e1.size() > e2.size() ? e1 : e2)); //reduce collections to keep and return the largest one
        List<IDABean> retList = reduced.orElse(Collections.emptyList()); //default is never used because of the above isEmpty check
        // The first count covers every input bean, including those without photos; with 6 beans in
        // 3 groups and a largest group of 3, the message reads 6, 3 and 3.
        UMH.warn(PHOTO_COMPARISON_MULTIPLE_TYPES.getTranslation(beans.length, standardCategories.size(), retList.size()));
        return retList;
    }

    private void startComparison(List<Integer> chosenCategoryIDs, StandardCategories stdCats) {
        // A parent that is a window is closed before the comparison is shown in its process pane.
        if (parent != null && parent instanceof Window) {
            ((Window) parent).dispose();
        }
        PhotoAlbumsViewPanel.startPhotoCompare(chosenCategoryIDs, beans, parent.getProcessPane());
    }

    public String getToolTipText() {
        return null;
    }

    public String getTitle() {
        return PHOTO_COMPARISON_SELECTION_OF_CATS.getTranslation();
    }

    public ImageIcon getImageIcon() {
        return getStaticImageIcon();
    }

    public static ImageIcon getStaticImageIcon() {
        return IDAIcons.getIconLED("images");
    }

    @Override
    public ValidatableContainer getParentValidatableContainer() {
        return null;
    }

    @Override
    public BeanPart[] getNecessaryBeanParts() {
        // Declares photos as the bean part this process needs.
        return new BeanPart[]{BeanPart.PHOTOS};
    }
}
