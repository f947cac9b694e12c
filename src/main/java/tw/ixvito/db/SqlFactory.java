/*
 * Executes SQL for callers: setFieldValue binds an array of values to a prepared statement's
 * placeholders. queryPage lets PageSelect fetch the total and the page's result set, then copies
 * each row into a DataRow keyed by column label.
 */
package tw.ixvito.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.jalvelio.reindeer.web.Page;
import tw.jalvelio.reindeer.web.PageList;
import tw.tool.util.CloseUtils;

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
		// JDBC indexes are 1-based: startIndex 1 with {20, "x"} sets parameters 1 and 2, and an
		// empty array binds nothing.
		for (int i = 0; i < values.length; i++) {
			statement.setObject(startIndex + i, values[i]);
		}
	}

	/**
	 * 分頁查詢
	 * 
	 * @param dbSource - DBSource  數據源
	 * @param sql - String  SQL查詢語句
	 * @param values - Object[]  與SQL查詢相對應的參數數組
	 * @param page - Page  分頁信息
	 * @return 該頁的資料，每列的欄位以大寫的欄位標籤存入，總筆數為查詢的總數
	 */
	public static PageList<DataRow> queryPage(DBSource dbSource, String sql, Object[] values, Page page) {
		PageSelect select = new PageSelect(dbSource, sql, values, page);
		PageList<DataRow> result = new PageList<DataRow>(select.getTotal(), page.getPageSize(), page.getCurrentPage());
		ResultSet resultSet = select.getResultSet();
		try {
			ResultSetMetaData rsmd = resultSet.getMetaData();
			while (resultSet.next()) {
				DataRow row = new DataRow();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					// Labels are upper-cased, so a column selected as name is stored under NAME;
					// when a column has an AS alias, the alias is its label.
					row.putField(rsmd.getColumnLabel(i).toUpperCase(), resultSet.getObject(i));
				}
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			throw new TWException(e);
		} finally {
			// Its statement closes with it (closeOnCompletion).
			CloseUtils.close(resultSet);
		}
	}
}
