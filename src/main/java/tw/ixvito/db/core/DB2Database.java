/*
 * DB2 variant that stores the given source and reports the DB2 type. Concatenation and foreign-key
 * behaviour come from the base class.
 */
package tw.ixvito.db.core;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;

/**
 * DB2資料庫
 */
public class DB2Database extends AbstractJdbcDatabase {
	private static final SupportedDBTypes DB_TYPE = SupportedDBTypes.DB2;

	/**
	 * @param source
	 *            連接
	 */
	public DB2Database(DBSource source) {
		this.setDbSource(source);
	}

	@Override
	public SupportedDBTypes getDbType() {
		return DB_TYPE;
	}
}
