/*
 * Tile showing a plus icon that, on mouse release, asks for a new photo category name, rejects
 * names that already exist regardless of case, and adds the new category both to the finder's
 * photo album and to its displayed categories.
 */
package ida.gui.open_beans.photo_album;

import ida.base.IDAIcons;
import ida.data.IDABean;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import tf.base.Trans;

public class AddCategoryPanel<B extends IDABean> extends CategoryPanel {

    /**
     * Serialization-ID.
     *
     */
    private static final long serialVersionUID = 1L;

    private final PhotoFinder<B> finder;

    public static final Trans NEW_CATEGORY_NAME_QUESTION = new Trans("NEW_CATEGORY_NAME_QUESTION", "Wie soll die neue Fotokategorie heißen?");

    public static final Trans NEW_CATEGORY_TITLE = new Trans("NEW_CATEGORY_TITLE", "Neue Fotokategorie");
    public static final Trans CATEGORY_ALREADY_EXISTING_TITLE = new Trans("CATEGORY_ALREADY_EXISTING_TITLE", "Kategorie existiert bereits");

    public static final Trans CATEGORY_ALREADY_EXISTING = new Trans("CATEGORY_ALREADY_EXISTING", "Es gibt bereits eine Fotokategorie mit dem Namen '%s' für dieses Instrument");

    private final StandardCategories stdCats;

    private final JLabel plusLabel;

    public AddCategoryPanel(PhotoFinder<B> finder, Dimension size, StandardCategories stdCats) {
        super(size);
        this.finder = finder;
        this.stdCats = stdCats;
        plusLabel = new JLabel();
        plusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        plusLabel.setIcon(IDAIcons.getIcon("add.png"));
        setLayout(new BorderLayout());
        add(plusLabel, BorderLayout.CENTER);
    }

    /**
     * Starts as true; setEditable also greys out the icon, and mouseReleased ignores clicks while
     * it is false.
     */
    private boolean editable = true;

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        plusLabel.setEnabled(editable);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!editable) {
            return;
        }
        String name;
        // The labelled loop asks again after each duplicate warning. Cancelling (null) or an empty
        // answer leaves the loop without creating anything.
        askName:
        while (true) {
            name = JOptionPane.showInputDialog(finder, NEW_CATEGORY_NAME_QUESTION.getTranslation(), NEW_CATEGORY_TITLE.getTranslation(), JOptionPane.QUESTION_MESSAGE);
            if (name == null || name.isEmpty()) {
                break;
            }
            for (PhotoCategory category : finder.getPhotoAlbum().getPhotoCategories()) {
                // The comparison ignores case, so "front" is rejected when "Front" exists, and the
                // warning shows the existing spelling.
                if (category.getDefinition().getName().equalsIgnoreCase(name)) {
                    JOptionPane.showMessageDialog(finder, CATEGORY_ALREADY_EXISTING.getTranslation(category.getDefinition().getName()), CATEGORY_ALREADY_EXISTING_TITLE.getTranslation(), JOptionPane.WARNING_MESSAGE);
                    continue askName;
                }
            }
            break;
        }
        // A non-empty name reaching this point has passed the duplicate check.
        if (name != null && !name.isEmpty()) {
            // The ID is generated from the album and the bean's ID; the second argument is ten
            // times it, e.g. 7 gives 70, and the entered name fills both name arguments.
            int id = CategoryDefinition.generateID(finder.getPhotoAlbum(), finder.getBean().getID());
            PhotoCategory newCat = new PhotoCategory(new CategoryDefinition(id, id * 10, name, name, false), stdCats);
            // The category goes into the album data and into the finder's view, and then
            // categoriesPanel is revalidated so its layout includes the new tile.
            finder.getPhotoAlbum().addCategory(newCat);
            finder.addCategory(newCat);
            finder.categoriesPanel.validate();
        }
    }
}
