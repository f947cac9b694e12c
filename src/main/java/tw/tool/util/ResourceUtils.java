/*
 * Opens a named resource from the class path first and from the file system second, throwing
 * FileNotFoundException with the path when neither exists; the caller closes the stream.
 */
package tw.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 資源讀取
 */
public class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * The class-path resource of that name, else the file at that path.
	 */
	public static InputStream getResourceStream(String path) throws IOException {
		InputStream in = ResourceUtils.class.getClassLoader().getResourceAsStream(path);
		if (in != null) {
			return in;
		}
		if (new File(path).isFile()) {
			return new FileInputStream(path);
		}
		throw new FileNotFoundException(path);
	}
}
