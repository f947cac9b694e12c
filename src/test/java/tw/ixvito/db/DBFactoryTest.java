/*
 * Integration tests for DBFactory sources and dialects against local MariaDB and PostgreSQL
 * servers named in the test settings. Two MariaDB DataSources are bound in JNDI before the class
 * runs. StandInSource is steered through its static productName, so each test sets that before
 * asking for a type or dialect. The logging test listens on LogHelper's logger and restores every
 * setting it changes.
 */
package tw.ixvito.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mariadb.jdbc.MariaDbDataSource;

import tw.ixvito.db.core.AbstractJdbcDatabase;
import tw.ixvito.db.core.DB2Database;
import tw.ixvito.db.core.Database;
import tw.ixvito.db.core.KingBaseDatabase;
import tw.ixvito.db.core.MySQLDatabase;
import tw.ixvito.db.core.OracleDatabase;
import tw.ixvito.db.core.SqlServerDatabase;
import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.jalvelio.reindeer.config.TestSettings;
import tw.tool.helper.LogHelper;

public class DBFactoryTest {

	/**
	 * useMysqlMetadata makes MariaDB Connector/J report the product name MySQL, so the default
	 * source is expected to be of type MYSQL.
	 */
	private static final String MARIADB = "jdbc:mariadb://localhost:3306/backend?useMysqlMetadata=true";

	@BeforeClass
	public static void bindDataSources() throws Exception {
		MariaDbDataSource withUser = new MariaDbDataSource(MARIADB);
		withUser.setUser("backend");
		withUser.setPassword("backend");
		InitialContext context = new InitialContext();
		context.createSubcontext("jdbc");
		context.bind("jdbc/backend", withUser);
		// This DataSource has no user, so a connection needs one passed at getConnection, as the
		// jndiuser source does.
		context.bind("jdbc/nouser", new MariaDbDataSource(MARIADB));
	}

	public static Object queryOne(DBSource source, String sql) throws SQLException {
		// Statement and result set close here; the connection stays open with its source.
		try (Statement statement = source.getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getObject(1);
		}
	}

	@Test
	public void sourcesFromTheSettingsConnect() throws Exception {
		DBSource jdbc = DBFactory.getDbSource();
		assertEquals(SupportedDBTypes.MYSQL, jdbc.getDbType());
		assertEquals("backend", queryOne(jdbc, "select database()"));
		// A closed connection is opened again on the next use.
		jdbc.getConnection().close();
		assertEquals(1, ((Number) queryOne(jdbc, "select 1")).intValue());

		DBSource pg = DBFactory.getDbSource("pg");
		assertEquals(SupportedDBTypes.POSTGRESQL, pg.getDbType());
		assertEquals("backend", queryOne(pg, "select current_database()"));

		// current_user() shows the account the session logged in as, so both JNDI sources must end
		// up as backend.
		assertEquals("backend@localhost", queryOne(DBFactory.getDbSource("jndi"), "select current_user()"));
		// Mode 3 passes the configured user to a DataSource that has none.
		assertEquals("backend@localhost", queryOne(DBFactory.getDbSource("jndiuser"), "select current_user()"));

		StandInSource.productName = "Oracle";
		DBSource own = DBFactory.getDbSource("standin");
		assertTrue(own instanceof StandInSource);
		assertEquals(SupportedDBTypes.ORACLE, own.getDbType());
		assertEquals(1, ((Number) queryOne(own, "select 1 from dual")).intValue());
	}

	@Test(expected = TWException.class)
	public void sourceClassThatDoesNotExistFails() {
		DBFactory.getDbSource("missing");
	}

	@Test
	public void dialectFollowsTheProductName() {
		assertTrue(DBFactory.getDatabase() instanceof MySQLDatabase);
		// The DB2 case gives a suffixed product name, so choosing DB2Database must accept more
		// than an exact match with the DB2 constant.
		Object[][] cases = { { "Oracle", OracleDatabase.class }, { "Microsoft SQL Server", SqlServerDatabase.class },
				{ "DB2/LINUXX8664", DB2Database.class }, { "KingbaseES", KingBaseDatabase.class } };
		for (Object[] c : cases) {
			StandInSource.productName = (String) c[0];
			assertEquals(c[1], DBFactory.getDatabase("standin").getClass());
		}
		// Neither an unknown name nor PostgreSQL has a dialect, so both fail with the same
		// message, although LimiterFactory pages PostgreSQL.
		StandInSource.productName = "H2";
		for (String uid : new String[] { "pg", "standin" }) {
			try {
				DBFactory.getDatabase(uid);
				fail(uid);
			} catch (TWException e) {
				assertEquals("no supperted databaseType", e.getMessage());
			}
		}
	}

	@Test
	public void concatenationPerDialect() throws Exception {
		assertEquals("a || b || c", new OracleDatabase(null).getConcatSql("a", "b", "c"));
		assertEquals("a || b", new DB2Database(null).getConcatSql("a", "b"));
		assertEquals("a || b", new KingBaseDatabase(null).getConcatSql("a", "b"));
		assertEquals("a + b", new SqlServerDatabase(null).getConcatSql("a", "b"));
		Database mysql = DBFactory.getDatabase();
		assertEquals("CONCAT(a, b)", mysql.getConcatSql("a", "b"));
		assertEquals("x-y", queryOne(mysql.getDbSource(), "select " + mysql.getConcatSql("'x'", "'-'", "'y'")));
	}

	@Test
	public void mysqlTogglesForeignKeyChecks() throws Exception {
		Database mysql = DBFactory.getDatabase();
		Connection con = mysql.getDbSource().getConnection();
		try (Statement st = con.createStatement()) {
			st.execute("drop table if exists fk_child");
			st.execute("drop table if exists fk_parent");
			// InnoDB, because MyISAM tables accept a foreign key clause but do not enforce it.
			st.execute("create table fk_parent (id int primary key) engine=InnoDB");
			st.execute("create table fk_child (id int primary key, parent_id int,"
					+ " foreign key (parent_id) references fk_parent(id)) engine=InnoDB");
			assertTrue(mysql.supportsForeignKeyDisable());
			assertTrue(mysql.disableForeignKeyChecks());
			// Parent 99 does not exist, so the insert passes only because checks are off.
			st.execute("insert into fk_child values (1, 99)");
			// The SET runs on the same open connection as st, so this session gets its checks
			// back.
			mysql.enableForeignKeyChecks();
			try {
				st.execute("insert into fk_child values (2, 99)");
				fail("a row without its parent went in with the checks on");
			} catch (SQLException expected) {
			}
		}
		// These two dialects report no support and throw TWException when asked to disable anyway.
		for (AbstractJdbcDatabase other : new AbstractJdbcDatabase[] { new OracleDatabase(null),
				new SqlServerDatabase(null) }) {
			assertFalse(other.supportsForeignKeyDisable());
			try {
				other.disableForeignKeyChecks();
				fail();
			} catch (TWException expected) {
			}
		}
	}

	@Test
	public void sqlLogNamesTheCallerAndTheValues() throws Exception {
		List<String> log = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(LogHelper.class.getName());
		// Attached to the logger name LogHelper uses, the handler sees every SQL line it writes.
		logger.addHandler(handler);
		try {
			DBFactory.printSQL("select a from t where b = ? and c = ?", new Object[] { 5, null });
			// Expected shape: the caller's class and method with its line in brackets, then the
			// SQL, then each value in brackets followed by a space, with null printed as null.
			assertTrue(log.get(0), log.get(0).matches("\\[tw\\.ixvito\\.db\\.DBFactoryTest\\."
					+ "sqlLogNamesTheCallerAndTheValues,\\d+\\] select a from t where b = \\? and c = \\? \\[5\\] \\[null\\] "));

			// set returns the previous value, which is put back right after the one call so later
			// tests see the shipped setting.
			String old = TestSettings.set("sql.print.formatter", "ON");
			DBFactory.printSQL("select a from t where b = ?", new Object[] { 5 });
			TestSettings.set("sql.print.formatter", old);
			// (?s) lets . cross lines; the formatter puts select, the column and from on lines of
			// their own, with the values still after the SQL.
			assertTrue(log.get(1), log.get(1).matches("(?s)\\[.*\\] select\\s*\\n\\s*a\\s*\\nfrom.*\\n\\[5\\] "));

			old = TestSettings.set("sql.print", "OFF");
			DBFactory.printSQL("select 1", null);
			TestSettings.set("sql.print", old);
			// With printing off nothing is logged, so the count stays at the two earlier lines.
			assertEquals(2, log.size());
		} finally {
			// Removing the handler keeps later tests from writing into this list.
			logger.removeHandler(handler);
		}
	}
}
