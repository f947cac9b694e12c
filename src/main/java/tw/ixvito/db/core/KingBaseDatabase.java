/*
 * KingBase variant that stores the given source and reports the KINGBASE type. Everything else is
 * inherited unchanged.
 */
package tw.ixvito.db.core;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;

public class KingBaseDatabase extends AbstractJdbcDatabase {

    private static final SupportedDBTypes DB_TYPE = SupportedDBTypes.KINGBASE;

    public KingBaseDatabase(DBSource source) {
        setDbSource(source);
    }

    @Override
    public SupportedDBTypes getDbType() {
        return DB_TYPE;
    }
}
