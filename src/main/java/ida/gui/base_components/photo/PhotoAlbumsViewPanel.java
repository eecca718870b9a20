/*
 * Opens a photo comparison tab for a set of beans and photo categories. startPhotoCompare loads
 * each bean's photos, builds the panel through view, and if view succeeds removes an optional
 * older tab. It then adds the new tab under the computed title and starts loading. view delegates
 * to PhotoCollectionPanel and then builds the title from the category and bean counts. Each photo
 * panel gets a small button that removes it.
 */
package ida.gui.base_components.photo;

import ida.base.IDAIcons;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.PersonStandardCategories;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.gui.basement.MainFrame;
import ida.gui.processes.ComparePhotos;
import ida.io.persistence.PersistenceMakros;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class PhotoAlbumsViewPanel extends PhotoCollectionPanel {

	private static final Logger log = Logger.getLogger(PhotoAlbumsViewPanel.class);

	private static final long serialVersionUID = 1L;
	private static final Trans FULL_COMPARISON = new Trans("FULL_COMPARISON", "Fotovergleich");
	private static final Trans CATEGORIES = new Trans("CATEGORIES", "Kategorien");
	private String title;

	/**
	 * Convenience overload that wraps a single category's ID in a list.
	 */
	public static void startPhotoCompare(PhotoCategory cat, IDABean[] beans, Component tabToRemove) {
		List<Integer> catList = new ArrayList<>(1);
		catList.add(cat.getID());
		startPhotoCompare(catList, beans, tabToRemove);
	}

	public static void startPhotoCompare(List<Integer> catList, IDABean[] beans, Component tabToRemove) {
		for (IDABean bean : beans) {
			// Photos are loaded into every bean before view, so the categories are available when
			// the panel is built.
			PersistenceMakros.getInstance().loadToBean(bean, new BeanPart[] { BeanPart.PHOTOS });
		}
		log.trace("startPhotoCompare with " + beans.length + " beans and " + catList.size() + " categories");
		PhotoAlbumsViewPanel photoPanel = new PhotoAlbumsViewPanel();
		// When view fails, nothing is added and the tab to remove stays open.
		if (!photoPanel.view(beans, catList, PersonStandardCategories.getInstance())) {
			return;
		}
		MainFrame mf = Application.getApp().getMainFrame();
		if (tabToRemove != null) {
			mf.getMainTabbedPane().remove(tabToRemove);
		}
		// Uses the title that view just computed.
		mf.addTab(photoPanel, photoPanel.getTitle(), ComparePhotos.getStaticImageIcon(), null, mf.getValidatableContainer());
		photoPanel.startLoad();
	}

	@Override
	public boolean view(IDABean[] beans, List<Integer> categories, StandardCategories stdCats) {
		// super.view fills catDefinitions and this.beans, which the title code below reads; the
		// title is built even when success is false.
		boolean success = super.view(beans, categories, stdCats);
		StringBuilder title = new StringBuilder(FULL_COMPARISON.getTranslation());
		// One category yields "<comparison> <name>: ", falling back to the category ID when the
		// name is null. Three categories yield "<comparison>: 3 <categories>, ".
		if(categories.size() == 1){
			String catName = catDefinitions.iterator().next().getName();
			title.append(" ");
			title.append(catName != null ? catName : categories.get(0));
			title.append(": ");
		}else{
			title.append(": ").append(categories.size()).append(" ").append(CATEGORIES.getTranslation()).append(", ");
		}
		// One bean appends its display name; several append their count and the plural class name
		// of the first bean passed in.
		if(this.beans.length == 1){
			title.append(this.beans[0].getDisplayName());
		}else{
			title.append(this.beans.length).append(" ").append(IDABeans.getClassNamePlural(beans[0]));
		}
		this.title = title.toString();
		return success;
	}

	@Override
	protected boolean scroll() {
		// Always true, so this panel always scrolls.
		return true;
	}

	@Override
	protected JButton getButton(PhotoPanel p) {
		JButton removeButton = new JButton();
		// Clicking removes only the photo panel this button was made for.
		removeButton.addActionListener(e -> {
			log.trace("remove of photo " + p.getName());
			removePhotoPanel(p);

		});
		removeButton.setIcon(IDAIcons.getIcon("remove.png"));
		// A fixed 20 x 15 size keeps the icon button small next to each photo.
		removeButton.setPreferredSize(new Dimension(20, 15));
		return removeButton;
	}

	@Override
	protected void removePhotoPanel(PhotoPanel p) {
		super.removePhotoPanel(p);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
