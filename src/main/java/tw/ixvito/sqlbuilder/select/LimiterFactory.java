/*
 * Picks the paging strategy from the source's type: one limiter for SQL Server, one shared by
 * MySQL and PostgreSQL, and a TWException for every other database.
 */
package tw.ixvito.sqlbuilder.select;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;

/**
 * <p>依資料源的資料庫取得分頁器.</p>
 */
class LimiterFactory {

	Limiter create(DBSource source) {
		SupportedDBTypes type = source.getDbType();
		if (SupportedDBTypes.SQLSERVER.equals(type)) {
			return new MSSQLDBLimiter();
		}
		if (SupportedDBTypes.MYSQL.equals(type) || SupportedDBTypes.POSTGRESQL.equals(type)) {
			return new MyPHSQLDBLimiter();
		}
		throw new TWException("暂时不支持");
	}
}
