/*
 * Counts the rows a query would return by wrapping it in a count over a derived table, then
 * running that on the caller's connection with the same bound values.
 */
package tw.ixvito.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import tw.tool.util.CloseUtils;

/**
 * 查詢總筆數
 */
public class SQLCountHelper {

	private SQLCountHelper() {
	}

	/**
	 * Counts the rows of sql with its values bound; the connection stays open.
	 */
	public static int getCount(Connection con, String sql, Object[] values) throws SQLException {
		// MySQL requires the alias t for a derived table; the inner placeholders keep their order,
		// so values still bind from 1.
		String countSql = "select count(*) from (" + sql + ") t";
		DBFactory.printSQL(countSql, values, SQLCountHelper.class);
		PreparedStatement statement = null;
		ResultSet resultset = null;
		try {
			statement = con.prepareStatement(countSql);
			SqlFactory.setFieldValue(statement, 1, values);
			resultset = statement.executeQuery();
			resultset.next();
			return resultset.getInt(1);
		} finally {
			CloseUtils.close(resultset);
			CloseUtils.close(statement);
		}
	}
}
