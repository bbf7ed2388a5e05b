/*
 * Small static helpers: one gives the external storage root, one lists a folder's entries as
 * absolute paths, and one replaces a file's text.
 */
package elriren.ca.dnaware;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil {

	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// Fills list with the paths of the entries of the folder; a missing folder leaves it empty.
	public static void listDir(String path, ArrayList<String> list) {
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File file : files) {
			list.add(file.getAbsolutePath());
		}
	}

	// Writes str to the file, making the missing folders above it.
	public static void writeFile(String path, String str) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// Passing false opens the file to overwrite, so earlier content is replaced rather than
		// appended to.
		try (FileWriter writer = new FileWriter(file, false)) {
			writer.write(str);
		} catch (IOException e) {
			// A failure is only printed, so the caller gets no sign that the write failed.
			e.printStackTrace();
		}
	}
}
