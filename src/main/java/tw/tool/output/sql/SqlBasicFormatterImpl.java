/*
 * Passes SQL to SqlFormatter.format with its default settings, for multi-line log output.
 */
package tw.tool.output.sql;

import com.github.vertical_blank.sqlformatter.SqlFormatter;

/**
 * SQL排版，供日誌使用
 */
public class SqlBasicFormatterImpl {

	/**
	 * Lays the SQL out over several lines, one clause a line.
	 */
	public String format(String sql) {
		return SqlFormatter.format(sql);
	}
}
