/*
 * MySQL dialect of AbstractJdbcDatabase: it reports its type and builds string concatenation with
 * CONCAT. Foreign key checks are switched by running SET statements on the source's connection
 * through the private execute helper.
 */
package tw.ixvito.db.core;

import java.sql.SQLException;
import java.sql.Statement;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.tool.util.CloseUtils;

/**
 * MySQL資料庫
 */
public class MySQLDatabase extends AbstractJdbcDatabase {
	private static final SupportedDBTypes DB_TYPE = SupportedDBTypes.MYSQL;

	/**
	 * @param source
	 *            連接
	 */
	public MySQLDatabase(DBSource source) {
		this.setDbSource(source);
	}

	@Override
	public SupportedDBTypes getDbType() {
		return DB_TYPE;
	}

	/**
	 * In MySQL || is a logical OR, so strings are joined with CONCAT: ("a", "b") gives
	 * "CONCAT(a, b)".
	 */
	@Override
	public String getConcatSql(String... values) {
		return "CONCAT(" + String.join(", ", values) + ")";
	}

	@Override
	public boolean supportsForeignKeyDisable() {
		return true;
	}

	/**
	 * Turns the checks off for the source's connection (the session).
	 */
	@Override
	public boolean disableForeignKeyChecks() {
		// Later statements on that connection run unchecked until enableForeignKeyChecks runs or
		// the connection is replaced.
		execute("SET FOREIGN_KEY_CHECKS=0");
		return true;
	}

	@Override
	public void enableForeignKeyChecks() {
		execute("SET FOREIGN_KEY_CHECKS=1");
	}

	private void execute(String sql) {
		Statement statement = null;
		try {
			statement = getDbSource().getConnection().createStatement();
			statement.execute(sql);
		} catch (SQLException e) {
			throw new TWException(e);
		} finally {
			// Only the statement is closed; closing the connection would end the session whose
			// setting was just changed.
			CloseUtils.close(statement);
		}
	}
}
