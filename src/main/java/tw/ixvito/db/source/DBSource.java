/*
 * Supplies query code with a JDBC connection, a schema name and the vendor type.
 */
package tw.ixvito.db.source;

import java.sql.Connection;

import tw.ixvito.db.enumerate.SupportedDBTypes;

/**
 * SQL資料源
 * 
 *
 */
public interface DBSource {

	Connection getConnection();

	String getSchema();

	SupportedDBTypes getDbType();
}
