/*
 * Tree node for packing whose name never changes; the children list is returned directly, so
 * callers fill it in place.
 */
package ida.folders;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder that exists only for packing: a name and its entries, each a File or an IDAFolder.
 */
public class IDAFolder {

	private final String name;

	private final List<Object> children = new ArrayList<>();

	public IDAFolder(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Object> getChildren() {
		return children;
	}
}
