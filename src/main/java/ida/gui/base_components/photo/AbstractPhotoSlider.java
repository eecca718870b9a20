/*
 * Base dialog that steps through photos one station at a time, where each station pairs a bean,
 * one of its photo categories and one photo. view builds the station list with getStations, which
 * also sets the dialog title, and then slide(list, idx) stores that list and shows a station.
 * lastPhoto and nextPhoto move the shared currentStationIdx with wraparound and pass it to the
 * subclass's slide(int) to render. Stations are ordered by category, then by bean in array order,
 * then by photo within the category.
 */
package ida.gui.base_components.photo;

import ida.data.IDABean;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

import tf.base.Trans;

public abstract class AbstractPhotoSlider extends JDialog implements PhotoViewer {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(AbstractPhotoSlider.class);

	private static final Trans INSTRUMENT = new Trans("INSTRUMENT", "Instrument");
	private static final Trans PHOTO = new Trans("PHOTO", "Foto");
	private static final Trans PHOTO_CATEGORY_SLIDE = new Trans("PHOTO_CATEGORY_SLIDE", "Fotokategorieslide");
	private static final Trans ABOUT = new Trans("ABOUT", "über");

	/**
	 * Only meaningful once stations has been set and is non-empty.
	 */
	protected int currentStationIdx = 0;
	protected List<SlideStation> stations;

	/**
	 * Wraps backwards: with 3 stations, index 0 goes to 2.
	 */
	public void lastPhoto() {
		int lastPhotoNr = currentStationIdx - 1;
		if (lastPhotoNr < 0) {
			lastPhotoNr = stations.size() - 1;
		}
		currentStationIdx = lastPhotoNr;
		slide(currentStationIdx);
	}

	/**
	 * Wraps forwards: with 3 stations, index 2 goes to 0.
	 */
	public void nextPhoto() {
		int nextPhotoNr = currentStationIdx + 1;
		if (nextPhotoNr > stations.size() - 1) {
			nextPhotoNr = 0;
		}
		currentStationIdx = nextPhotoNr;
		slide(currentStationIdx);

	}
	protected abstract void slide(int stationIdx);

	@Override
	public boolean view(IDABean[] beans, List<Integer> catIDs, StandardCategories stdCats) {
		// Any Throwable raised while building or showing the slide is logged and turned into
		// false, so the caller can abort.
		try {
			slide(getStations(beans, catIDs, stdCats), 0);
			return true;
		} catch (Throwable t) {
			log.error("error initializing photo slide", t);
			return false;
		}
	}

	private List<SlideStation> getStations(IDABean[] beans, List<Integer> catIDs, StandardCategories stdCats) {
		Map<Integer, CategoryDefinition> stdCategorys = new TreeMap<>();
		Map<String, CategoryDefinition> specificCategorys = new TreeMap<>();
		// The label lets the first bean-specific match skip the remaining beans and move on to the
		// next category ID.
		l1:
		for (Integer catID : catIDs) {
			CategoryDefinition cd = stdCats.getCategoryDefinitionByID(catID);

			if (cd != null) {
				// Standard categories are keyed by position, so two categories with the same
				// position keep only the last one, and TreeMap order puts them in ascending
				// position.
				stdCategorys.put(cd.getPosition(), cd);
				continue;
			}
			for (IDABean bean : beans) {
				for (PhotoCategory pd : bean.getPhotoAlbum(true).getPhotoCategories()) {
					if (catID.equals(pd.getID())) {
						cd = pd.getDefinition();
						// Bean-specific categories are keyed by name, so categories sharing a name
						// collapse into one and are sorted alphabetically after all standard ones.
						specificCategorys.put(cd.getName(), cd);
						continue l1;
					}
				}
			}
		}
		List<CategoryDefinition> catDefs = new ArrayList<>(stdCategorys.size() + specificCategorys.size());
		for (Integer pos : stdCategorys.keySet()) {
			catDefs.add(stdCategorys.get(pos));
		}

		for (String name : specificCategorys.keySet()) {
			catDefs.add(specificCategorys.get(name));
		}
		StringBuilder title = new StringBuilder(PHOTO_CATEGORY_SLIDE.getTranslation());
		// The title names a category only when exactly one category definition was resolved.
		if (catDefs.size() == 1) {
			title.append(" ").append(ABOUT.getTranslation()).append(" ").append(catDefs.get(0).getName());
		}
		setTitle(title.toString());

		List<SlideStation> stations = new ArrayList<>(catIDs.size() * beans.length);
		for (CategoryDefinition cd : catDefs) {
			for (IDABean bean : beans) {
				PhotoAlbum album = bean.getPhotoAlbum(true);
				if (album != null) {
					PhotoCategory pc = album.getPhotoCategory(cd);
					if (pc != null) {
						for (Photo photo : pc.getPhotos()) {
							stations.add(new SlideStation(bean, pc, photo));
						}
					}
				}
			}
		}
		return stations;
	}

	public void slide(List<SlideStation> stations, int currentStation) {
		this.stations = stations;
		// An empty list hides the dialog and leaves currentStationIdx unchanged.
		if (stations.isEmpty()) {
			setVisible(false);
			return;
		}
		currentStationIdx = currentStation;
		slide(currentStationIdx);

		// A modal JDialog blocks in setVisible(true) until it is hidden again.
		setModal(true);
		setVisible(true);
	}

	protected static class SlideStation {

		private final IDABean bean;

		private final PhotoCategory photoCategory;

		private final Photo photo;

		public SlideStation(IDABean bean, PhotoCategory photoCategory, Photo photo) {
			this.bean = bean;
			this.photoCategory = photoCategory;
			this.photo = photo;
		}

		public IDABean getBean() {
			return bean;
		}

		public PhotoCategory getPhotoCategory() {
			return photoCategory;
		}

		public Photo getPhoto() {
			return photo;
		}

		@Override
		public String toString() {
			// This text becomes the caption line in the miniature view.
			return INSTRUMENT +"'" + bean.getDisplayName() + "', " + PHOTO + ": " + photo.getName();
		}

	}
}
