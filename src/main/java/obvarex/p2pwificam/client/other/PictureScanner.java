/*
 * Walks a folder tree depth first and keeps the files whose lower-cased name ends in .jpg, .jpeg
 * or .png. It returns their absolute paths sorted by modification time, newest first.
 */
package obvarex.p2pwificam.client.other;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the picture files (jpg, jpeg, png) under a folder and its subfolders, newest first.
 */
public class PictureScanner {

	private final String rootPath;

	public PictureScanner(String rootPath) {
		this.rootPath = rootPath;
	}

	public List<String> scanPictures() {
		List<File> files = new ArrayList<File>();
		collect(new File(rootPath), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Long.compare with b first gives descending order without the overflow a
				// subtraction of the times could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File f : files) {
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	private void collect(File dir, List<File> out) {
		File[] children = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which then adds nothing; a
		// missing root yields an empty list.
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory()) {
				collect(f, out);
			} else {
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					out.add(f);
				}
			}
		}
	}
}
