/*
 * Runs DeleteQuery against a fresh 25-row del_item table. It checks the counts that execute
 * returns and which rows remain. It also checks that a query given a null source leaves no extra
 * server session open.
 */
package tw.ixvito.sqlbuilder.delete;

import static org.junit.Assert.assertEquals;

import java.sql.SQLException;

import org.junit.Test;

import tw.ixvito.db.DBFactory;
import tw.ixvito.db.DBFactoryTest;
import tw.ixvito.db.SqlFactoryTest;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.sqlbuilder.select.WhereConds;

public class DeleteQueryTest {

	private static int queryInt(DBSource source, String sql) throws SQLException {
		return ((Number) DBFactoryTest.queryOne(source, sql)).intValue();
	}

	@Test
	public void deletesExactlyTheMatchingRows() throws Exception {
		DBSource own = DBFactory.getDbSource();
		SqlFactoryTest.createItems(own, "del_item");
		// Counts the configured user's server sessions before and after the first delete, to see
		// that its connection was closed.
		String connected = "select count(*) from information_schema.processlist where user = 'backend'";
		int before = queryInt(own, connected);

		// A null source borrows the configured one and closes that connection afterwards.
		assertEquals(4, new DeleteQuery(null, "del_item").where().gt("id", 20).and().notIn("id", new Object[] { 22 })
				.execute());
		// Polls up to 40 times, 50 ms apart, since the server may drop a closed session a little
		// later.
		for (int i = 0; i < 40 && queryInt(own, connected) != before; i++) {
			Thread.sleep(50);
		}
		assertEquals(before, queryInt(own, connected));

		WhereConds conds = WhereConds.get().between("id", 2, 4).or().eq("id", 10);
		// The range 2 to 4, or id 10, removes four more rows, leaving 25 - 8 = 17.
		assertEquals(4, new DeleteQuery(own, "del_item").where(conds).execute());
		assertEquals(17, queryInt(own, "select count(*) from del_item"));
		assertEquals(0, queryInt(own, "select count(*) from del_item where id in (2, 3, 4, 10, 21, 23, 24, 25)"));
	}
}
