package ida.gui.base_components.photo;

import ida.data.IDABean;
import ida.data.photo.StandardCategories;

import java.util.List;

/**
 * Interface für die Anzeige von Fotos von 1..n Objekten, die in der Frame angezeigt werden
 * 
 */
public interface PhotoViewer
{

	/**
	 * Übergibt die Objekte für die angezeigt werden soll
	 * 
	 * @param beans die Objekte, für die angezeigt werden soll
	 * @param categories die Kategorien die angezeigt werden soll oder NULL für alle
	 * @return ob Fotos zur Anzeige vorhanden sind
	 */
	public boolean view(IDABean[] beans, List<Integer> categories, StandardCategories stdCats);
}
