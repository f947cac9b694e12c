/*
 * Oracle variant that stores the given source and reports the ORACLE type. Concatenation with ||
 * and foreign-key behaviour are inherited.
 */
package tw.ixvito.db.core;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;

/**
 * Oracle資料庫
 * 
 *
 */
public class OracleDatabase extends AbstractJdbcDatabase {

	private static final SupportedDBTypes DB_TYPE = SupportedDBTypes.ORACLE;

	/**
	 * @param source
	 *            連接
	 */
	public OracleDatabase(DBSource source) {
		this.setDbSource(source);
	}

	@Override
	public SupportedDBTypes getDbType() {
		return DB_TYPE;
	}
}
