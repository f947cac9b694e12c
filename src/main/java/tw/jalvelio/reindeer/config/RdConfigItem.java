/*
 * Reads single settings from reindeer.properties, found on the class path or else as a file. Each
 * getter names a fixed key and passes the source uid, while the SQL-printing and XSS-file settings
 * always use the plain key.
 */
package tw.jalvelio.reindeer.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import tw.ixvito.exception.TWException;
import tw.tool.util.ResourceUtils;

/**
 * 設定檔 reindeer.properties 的設定值
 * <p>
 * 預設資料源（uid 為 null）使用原鍵，其他資料源使用 "uid." 前綴的鍵；缺少的鍵為 null。
 */
public class RdConfigItem {

	private static final String CONFIG_FILE = "reindeer.properties";

	private RdConfigItem() {
	}

	public static String getDatabaseConnectionClassSource(String uid) {
		return get(uid, "db.connection.class");
	}

	public static String getConnectionMode(String uid) {
		return get(uid, "db.connection.mode");
	}

	public static String getJdbcDriver(String uid) {
		return get(uid, "db.jdbc.driver");
	}

	public static String getConnectionString(String uid) {
		return get(uid, "db.connection.url");
	}

	public static String getConnectionUser(String uid) {
		return get(uid, "db.connection.user");
	}

	public static String getConnectionPassword(String uid) {
		return get(uid, "db.connection.password");
	}

	public static String getDatabasePoolJndi(String uid) {
		return get(uid, "db.pool.jndi");
	}

	public static String getSqlPrintSwitch() {
		return get(null, "sql.print");
	}

	public static String getSqlPrintFomatter() {
		return get(null, "sql.print.formatter");
	}

	public static String getXssSecurityFile() {
		return get(null, "xss.security.file");
	}

	/**
	 * The file is read at each call, so an edit takes effect without a restart.
	 */
	private static String get(String uid, String key) {
		Properties properties = new Properties();
		// The try closes the stream even when load fails; a missing file or a read error becomes a
		// TWException.
		try (InputStream in = ResourceUtils.getResourceStream(CONFIG_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			throw new TWException(e);
		}
		// For uid pg and key db.connection.url the lookup is pg.db.connection.url; an absent key
		// returns null, never a default.
		return properties.getProperty(uid == null ? key : uid + "." + key);
	}
}
