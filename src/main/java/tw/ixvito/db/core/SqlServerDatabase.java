/*
 * SQL Server variant that keeps the inherited source handling but joins concatenation parts with +
 * instead of ||.
 */
package tw.ixvito.db.core;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;

/**
 * SQLServer資料庫
 * 
 *
 */
public class SqlServerDatabase extends AbstractJdbcDatabase {
	private static final SupportedDBTypes DB_TYPE = SupportedDBTypes.SQLSERVER;

	/**
	 * @param source
	 *            連接
	 */
	public SqlServerDatabase(DBSource source) {
		this.setDbSource(source);
	}

	@Override
	public SupportedDBTypes getDbType() {
		return DB_TYPE;
	}

	@Override
	public String getConcatSql(String... values) {
		StringBuffer returnString = new StringBuffer();
		for (String value : values) {
			returnString.append(value).append(" + ");
		}
		// For ("a", "b") the buffer ends as "a + b + ", and stripping that final separator gives
		// "a + b".
		return returnString.toString().replaceFirst(" \\+ $", "");
	}
}
