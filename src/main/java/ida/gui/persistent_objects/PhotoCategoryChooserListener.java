package ida.gui.persistent_objects;

import java.util.List;

/**
 * Called with the chosen category ids, or with null when nothing was chosen.
 */
public interface PhotoCategoryChooserListener {

	/**
	 * notified when categories were chosen from the tree
	 * 
	 * @param categoryIds
	 */
	void chosen(List<Integer> categoryIds);
}
