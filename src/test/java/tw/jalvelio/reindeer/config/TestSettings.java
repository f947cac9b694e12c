/*
 * Loads the whole reindeer.properties file from the class path, changes or removes one key and
 * writes every key back. The file must therefore lie in a directory on disk, not inside a jar.
 */
package tw.jalvelio.reindeer.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Edits one key of the tests' reindeer.properties on the class path, as a user edits the file;
 * RdConfigItem reads it at each use. Returns the value it replaced, to set back afterwards.
 */
public final class TestSettings {

	private TestSettings() {
	}

	public static String set(String key, String value) throws Exception {
		File file = new File(TestSettings.class.getResource("/reindeer.properties").toURI());
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		String old = properties.getProperty(key);
		// A null value removes the key, which is how a caller restores a key that was absent
		// before.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// store rewrites the whole file, so its comments and key order are not kept.
			properties.store(out, null);
		}
		return old;
	}
}
