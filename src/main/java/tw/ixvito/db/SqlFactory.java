package tw.ixvito.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL執行工具
 */
public class SqlFactory {

	private SqlFactory() {
	}

	/**
	 * Binds the values in order, the first at startIndex.
	 */
	public static void setFieldValue(PreparedStatement statement, int startIndex, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			statement.setObject(startIndex + i, values[i]);
		}
	}
}
