/*
 * Base for the vendor database classes. It keeps the DBSource passed in by subclasses and joins
 * SQL concatenation parts with the || operator. Any attempt to toggle foreign-key checks throws
 * TWException.
 */
package tw.ixvito.db.core;

import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;

/**
 * Jdbc 資料庫
 * 
 *
 */
public abstract class AbstractJdbcDatabase implements Database {

	private DBSource source;

	@Override
	public DBSource getDbSource() {
		return this.source;
	}

	@Override
	public void setDbSource(DBSource source) {
		this.source = source;
	}

	@Override
	public String getConcatSql(String... values) {
		StringBuffer returnString = new StringBuffer();
		for (String value : values) {
			returnString.append(value).append(" || ");
		}
		// Only the trailing separator is removed: for ("a", "b") the buffer is "a || b || " and
		// the result is "a || b".
		return returnString.toString().replaceFirst(" \\|\\| $", "");
	}

	@Override
	public boolean supportsForeignKeyDisable() {
		return false;
	}

	@Override
	public boolean disableForeignKeyChecks() {
		throw new TWException("ForeignKeyChecks Management not supported");
	}

	@Override
	public void enableForeignKeyChecks() {
		throw new TWException("ForeignKeyChecks Management not supported");
	}
}
