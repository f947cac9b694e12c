/*
 * Null-tolerant close for any AutoCloseable. A failed close is logged, not thrown, so a finally
 * block can close each resource in turn.
 */
package tw.tool.util;

import tw.tool.helper.LogHelper;

/**
 * 關閉資源
 */
public class CloseUtils {

	private CloseUtils() {
	}

	/**
	 * Closes a ResultSet, Statement or Connection; null is skipped and a failure is only logged.
	 */
	public static void close(AutoCloseable resource) {
		if (resource == null) {
			return;
		}
		try {
			resource.close();
		} catch (Exception e) {
			LogHelper.error(e);
		}
	}
}
