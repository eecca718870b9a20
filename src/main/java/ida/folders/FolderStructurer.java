/*
 * Rebuilds the directory layout of scattered files as a tree of IDAFolder nodes, ready for Zipper.
 * Each file's parent chain is walked up to the root and replayed downward, creating or reusing one
 * node per folder name.
 */
package ida.folders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the folder tree of a list of files as it is below a root folder.
 */
public class FolderStructurer {

	/**
	 * @param root  the root folder, may be null
	 * @param files the files; missing ones are left out, those outside root go to the top
	 * @return a folder named after root holding the files in the subfolders of their paths
	 */
	public IDAFolder getFolderStructure(File root, List<File> files) {
		File rootDir = root == null ? null : root.getAbsoluteFile();
		IDAFolder top = new IDAFolder(rootDir == null ? "config" : rootDir.getName());
		for (File f : files) {
			if (f == null || !f.exists()) continue;
			// Collects folder names from the file's folder up to root, outermost first; root /r
			// and file /r/a/b/f.txt give [a, b].
			List<String> path = new ArrayList<>();
			File dir = f.getAbsoluteFile().getParentFile();
			while (dir != null && !dir.equals(rootDir)) {
				path.add(0, dir.getName());
				dir = dir.getParentFile();
			}
			IDAFolder folder = top;
			// dir is null only when the walk passed the file system root without meeting rootDir,
			// so files outside root, and all files when root is null, land directly in top.
			if (dir != null) {
				for (String name : path) folder = getSubFolder(folder, name);
			}
			folder.getChildren().add(f);
		}
		return top;
	}

	/**
	 * Reuses an existing subfolder of that name, so files from the same folder share one node.
	 */
	private static IDAFolder getSubFolder(IDAFolder parent, String name) {
		for (Object child : parent.getChildren()) {
			if (child instanceof IDAFolder && ((IDAFolder) child).getName().equals(name)) return (IDAFolder) child;
		}
		IDAFolder sub = new IDAFolder(name);
		parent.getChildren().add(sub);
		return sub;
	}
}
