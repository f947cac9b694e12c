/*
 * Checks SqlFactory.queryPage on four sources that each hold the same 25-row page_item table,
 * built once by createItems before any test runs. Each test pages a query and reads the ids it
 * gets through ids. It compares them with a run from range or a fixed list, and checks the total
 * count the PageList reports. Two sources are StandInSource connections to in-memory H2 databases,
 * so the Oracle and SQL Server paging branches run without those servers. A plain H2 connection,
 * whose type no branch handles, must make queryPage fail.
 */
package tw.ixvito.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.ConnectionSource;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.jalvelio.reindeer.web.Page;
import tw.jalvelio.reindeer.web.PageList;

public class SqlFactoryTest {

	private static DBSource mariadb;
	private static DBSource postgresql;
	private static DBSource oracle;
	private static DBSource sqlserver;

	/** A table with ids 1 to 25, named n1 to n25, in group id % 3 but for a null group at every fifth. */
	public static void createItems(DBSource source, String table) throws SQLException {
		// The try block closes only the statement, so the connection stays as the source holds it
		// for the tests that follow.
		try (Statement st = source.getConnection().createStatement()) {
			// Dropping first lets every run rebuild the table from scratch, and lets other tests
			// build their own copy under another name.
			st.execute("drop table if exists " + table);
			st.execute("create table " + table + " (id int primary key, name varchar(20), grp int)");
			for (int i = 1; i <= 25; i++) {
				// Example: id 7 gets grp 7 % 3 = 1 and id 10 gets null, which leaves seven rows in
				// each of groups 0 and 1, six in group 2 and five with a null group.
				st.execute("insert into " + table + " values (" + i + ", 'n" + i + "', " + (i % 5 == 0 ? "null" : i % 3) + ")");
			}
		}
	}

	@BeforeClass
	public static void createTables() throws SQLException {
		mariadb = DBFactory.getDbSource();
		Connection pg = DriverManager.getConnection("jdbc:postgresql://localhost:5432/backend", "backend", "backend");
		postgresql = new ConnectionSource(pg, "public");
		oracle = new StandInSource("Oracle");
		sqlserver = new StandInSource("Microsoft SQL Server");
		for (DBSource source : new DBSource[] { mariadb, postgresql, oracle, sqlserver }) {
			createItems(source, "page_item");
		}
	}

	/**
	 * Reads id as a Number rather than a fixed class, since each source's driver may return its
	 * own integer type.
	 */
	private static List<Integer> ids(List<DataRow> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (DataRow row : rows) {
			ids.add(((Number) row.get("id")).intValue());
		}
		return ids;
	}

	private static List<Integer> range(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = from; i <= to; i++) {
			ids.add(i);
		}
		return ids;
	}

	@Test
	public void pageTwoHoldsRowsElevenToTwentyOnEveryDialect() {
		assertEquals(SupportedDBTypes.POSTGRESQL, postgresql.getDbType());
		for (DBSource source : new DBSource[] { mariadb, postgresql, oracle, sqlserver }) {
			// The query's own parameter comes before the page bounds.
			PageList<DataRow> page = SqlFactory.queryPage(source,
					"SELECT id, name FROM page_item WHERE id > ? ORDER BY id", new Object[] { 0 }, new Page(2, 10));
			// The type name is the failure message, so a mismatch shows which source paged
			// wrongly; page 2 of size 10 holds the 11th to 20th rows.
			assertEquals(source.getDbType().toString(), range(11, 20), ids(page));
			assertEquals(25, page.getTotalCount());
			// Asking for NAME in upper case checks that DataRow finds the column whatever case the
			// query used.
			assertEquals("n11", page.get(0).getString("NAME"));
		}
		// Page 3 of size 10 starts at row 21 and is cut short by the table's end, leaving five
		// rows.
		PageList<DataRow> last = SqlFactory.queryPage(oracle, "SELECT id FROM page_item ORDER BY id", new Object[0],
				new Page(3, 10));
		assertEquals(range(21, 25), ids(last));
	}

	@Test
	public void orderByInsideALiteralIsNotTheQuerys() {
		// The first ORDER BY stands inside a literal; the query's own ends in a literal.
		String sql = "SELECT id, name FROM page_item WHERE name <> 'ORDER BY' ORDER BY id DESC, name <> 'x'";
		for (DBSource source : new DBSource[] { mariadb, sqlserver }) {
			PageList<DataRow> page = SqlFactory.queryPage(source, sql, new Object[0], new Page(1, 3));
			// Only the top-level ORDER BY, id DESC, may order the page, so the first page of three
			// is 25, 24, 23.
			assertEquals(Arrays.asList(25, 24, 23), ids(page));
			assertEquals(25, page.getTotalCount());
		}
	}

	@Test(expected = TWException.class)
	public void typeThatNoBranchPagesFails() throws SQLException {
		// A plain H2 connection gives a type that none of queryPage's branches pages, so the call
		// must throw TWException.
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:plain");
		SqlFactory.queryPage(new ConnectionSource(h2), "SELECT 1", new Object[0], new Page(1, 10));
	}

	@Test
	public void dataRowReadsByNameInAnyCaseAndByIndex() {
		DataRow row = SqlFactory.queryPage(mariadb, "SELECT id, name AS Label FROM page_item WHERE id = ?",
				new Object[] { 7 }, new Page(1, 10)).get(0);
		assertEquals("n7", row.get("label"));
		assertEquals("n7", row.getString("Label"));
		// Field names come back upper-cased and indexes start at 1: index 2 is the second selected
		// column, while 0 and 3 lie outside the two columns and give null rather than an
		// exception.
		assertEquals("LABEL", row.getFieldName(2));
		assertEquals(7, ((Number) row.get(1)).intValue());
		assertEquals("n7", row.get(2));
		assertNull(row.get(0));
		assertNull(row.get(3));
		assertNull(row.getFieldName(3));
	}
}
