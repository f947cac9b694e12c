package tw.ixvito.sqlbuilder.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;

import org.junit.BeforeClass;
import org.junit.Test;

import tw.ixvito.db.DBFactory;
import tw.ixvito.db.SqlFactoryTest;
import tw.ixvito.db.StandInSource;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.jalvelio.reindeer.web.Page;
import tw.jalvelio.reindeer.web.PageList;

public class SelectTest {

	/**
	 * Maps a row to its first column as an int, whatever that column is named.
	 */
	private static final RowMapper<Integer> ID = (rs, rowNum) -> rs.getInt(1);

	private static DBSource postgresql;
	private static DBSource sqlserver;

	/** A bean whose fields carry @Column. */
	public static class Item {
		/**
		 * Bean reading matches result columns to these names, so a query must alias its columns
		 * item_id and item_name to fill the fields.
		 */
		@Column(name = "item_id")
		private int id;
		@Column(name = "item_name")
		private String name;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@BeforeClass
	public static void createTables() throws SQLException {
		postgresql = DBFactory.getDbSource("pg");
		sqlserver = new StandInSource("Microsoft SQL Server");
		for (DBSource source : new DBSource[] { DBFactory.getDbSource(), postgresql, sqlserver }) {
			SqlFactoryTest.createItems(source, "sel_item");
		}
	}

	private static Where where() {
		// With a null source the query reads the sel_item that createTables built on the default
		// source.
		return new Select(null).column("id").from("sel_item").where();
	}

	private static List<Integer> ids(Integer... ids) {
		return Arrays.asList(ids);
	}

	@Test
	public void whereConditions() throws SQLException {
		assertEquals(ids(5), where().eq("id", 5).list(ID));
		assertEquals(ids(1, 3), where().lt("id", 4).and().notEq("id", 2).list(ID));
		assertEquals(ids(21, 22), where().gt("id", 20).and().lte("id", 22).list(ID));
		assertEquals(ids(24, 25), where().gte("id", 24).list(ID));
		// Both bounds are inclusive, so 3 to 5 gives 3, 4 and 5; a null bound leaves that side
		// open, so null to 2 gives 1 and 2.
		assertEquals(ids(3, 4, 5), where().between("id", 3, 5).list(ID));
		assertEquals(ids(1, 2), where().between("id", null, 2).list(ID));
		assertEquals(ids(24, 25), where().between("id", 24, null).list(ID));
		// Outside 2 to 24 leaves only 1 and 25.
		assertEquals(ids(1, 25), where().notBetween("id", 2, 24).list(ID));
		// One bound open: outside the range is above the end, or below the start.
		assertEquals(ids(23), where().notBetween("id", null, 22).and().notBetween("id", 24, null).list(ID));
		// A between and a notBetween with both bounds null add nothing, so eq stands alone and
		// only 7 remains.
		assertEquals(ids(7), where().between("id", null, null).notBetween("id", null, null).eq("id", 7).list(ID));
		// No condition added: no WHERE is written before what follows.
		assertEquals(ids(25), where().between("id", null, null).orderBy().column("id DESC").limit(new Page(1, 1)).list(ID));
		// An empty IN list adds no condition, so all 25 rows are paged and page 3 of size 10 holds
		// the last five.
		assertEquals(5, where().in("id", new Object[0]).limit(new Page(3, 10)).list(ID).size());
		assertEquals(ids(1, 3), where().in("id", new Object[] { 1, 3 }).list(ID));
		// An IN on a blank column name is dropped like the empty one, leaving id < 5 without 2 and
		// 3, which is 1 and 4.
		assertEquals(ids(1, 4), where().in("", new Object[] { 9 }).in("id", new Object[0]).lt("id", 5).and()
				.notIn("id", new Object[] { 2, 3 }).list(ID));
		// Every fifth id has a null group, as createItems writes it.
		assertEquals(ids(5, 10, 15, 20, 25), where().isNull("grp").list(ID));
		assertEquals(ids(1, 2), where().isNotNull("grp").and().lt("id", 3).list(ID));
		// The pattern n2% matches n2 and n20 to n25, but not n12, whose name starts with n1.
		assertEquals(ids(2, 20, 21, 22, 23, 24, 25), where().like("name", "n2%").list(ID));
		assertEquals(ids(2, 3), where().lt("id", 4).and().notLike("name", "n1%").list(ID));
		// andLeft and endRight bracket the or, giving id < 10 AND (id = 2 OR id = 3).
		assertEquals(ids(2, 3), where().lt("id", 10).andLeft().eq("id", 2).or().eq("id", 3).endRight().list(ID));
		// Here the bracket follows an or: id = 1 OR (id > 23 AND id < 25), which is 1 and 24.
		assertEquals(ids(1, 24), where().eq("id", 1).orLeft().gt("id", 23).and().lt("id", 25).endRight().list(ID));
	}

	@Test
	public void conditionsBuiltApartKeepTheirOrder() throws SQLException {
		// A WhereConds built on its own keeps the order and joins of its conditions when it is
		// passed to where.
		WhereConds conds = WhereConds.get().gt("id", 3).and().lt("id", 6);
		assertEquals(ids(4, 5), new Select(null).column("id").from("sel_item").where(conds).list(ID));
		conds = WhereConds.get().notBetween("id", null, 22).and().notBetween("id", 24, null);
		assertEquals(ids(23), new Select(null).column("id").from("sel_item").where(conds).list(ID));
	}

	@Test
	public void groupByHavingOrderBy() throws SQLException {
		// Groups 0 and 1 hold 7 rows, group 2 six and the null group five.
		List<Integer> groups = new Select(null).column("grp").from("sel_item").groupBy().column("grp").having()
				.condition("COUNT(*) > ?", 6).orderBy().column("grp DESC").list(ID);
		// Only groups 0 and 1 have more than six rows, with the ? bound to 6; grp DESC puts 1
		// first.
		assertEquals(ids(1, 0), groups);
	}

	@Test
	public void readsThroughMapperAndBean() throws SQLException {
		Select beans = new Select(null).column("id").AS("item_id,").column("name").AS("item_name").from("sel_item");
		List<Item> items = beans.where().lt("id", 3).list(Item.class);
		assertEquals(2, items.size());
		// The second bean among ids below 3 is id 2, its fields filled from the item_id and
		// item_name columns.
		assertEquals(2, items.get(1).id);
		assertEquals("n2", items.get(1).name);
		Item item = new Select(null).column("name").AS("item_name").from("sel_item").where().eq("id", 9)
				.single(Item.class);
		assertEquals("n9", item.name);

		assertEquals(Integer.valueOf(9), where().eq("id", 9).single(ID));
		// No matching row gives null, while two rows make single throw SQLException, as the next
		// lines check.
		assertNull(where().eq("id", 99).single(ID));
		try {
			where().lt("id", 3).single(ID);
			fail("two rows read as one");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void pagesOnEveryLimiter() throws SQLException {
		for (DBSource source : new DBSource[] { null, postgresql, sqlserver }) {
			PageList<Integer> page = new Select(source).column("id").from("sel_item").where().gt("id", 0).orderBy()
					.column("id DESC").limit(new Page(2, 10)).pageList(ID);
			// Page 2 of ten, in descending order, holds 15 down to 6 on each source.
			assertEquals(ids(15, 14, 13, 12, 11, 10, 9, 8, 7, 6), page);
			assertEquals(25, page.getTotalCount());
		}
		// Ids below 13 are 1 to 12, and page 6 of size 2 holds the 11th and 12th of them.
		assertEquals(ids(11, 12), new Select(sqlserver).column("id").from("sel_item").where().lt("id", 13).limit(
				new Page(6, 2)).list(ID));
		Limit having = new Select(null).column("grp").from("sel_item").groupBy().column("grp").having()
				.condition("COUNT(*) > ?", 5).limit(new Page(1, 10));
		// totalCount counts groups, not rows: more than five rows keeps groups 0, 1 and 2 but
		// drops the null group of five.
		assertEquals(3, having.totalCount);
		assertEquals(3, having.list(ID).size());
		Limit grouped = new Select(null).column("grp").from("sel_item").groupBy().column("grp").limit(new Page(2, 3));
		// There are four groups including null, so page 2 of size 3 holds only the fourth.
		assertEquals(4, grouped.totalCount);
		assertEquals(1, grouped.list(ID).size());
		PageList<Item> beans = new Select(null).column("id").AS("item_id").from("sel_item").limit(new Page(3, 10))
				.pageList(Item.class);
		// Page 3 of ten over 25 rows holds five beans, while the total stays 25.
		assertEquals(5, beans.size());
		assertEquals(25, beans.getTotalCount());
		assertEquals(Integer.valueOf(9), where().eq("id", 9).limit(new Page(1, 1)).single(ID));
	}

	@Test
	public void failuresWhileReadingAPageReachTheCaller() {
		Limit page = where().gt("id", 0).limit(new Page(1, 10));
		try {
			// A mapper that fails must raise its SQLException instead of leaving an empty page.
			page.pageList((rs, rowNum) -> rs.getInt("no_such_column"));
			fail("a failed row read as an empty page");
		} catch (SQLException expected) {
		}
		// The setter takes an int; the names are not numbers.
		Limit names = new Select(null).column("name").AS("item_id").from("sel_item").limit(new Page(1, 10));
		try {
			// Putting text into the int id fails, and pageList must pass that on as TWException.
			names.pageList(Item.class);
			fail("a failed row read as an empty page");
		} catch (TWException expected) {
		}
	}

	@Test(expected = TWException.class)
	public void typeThatNoLimiterPagesFails() throws SQLException {
		// The expected TWException is raised while the query is built and paged, before any reader
		// is called.
		new Select(new StandInSource("Oracle")).column("id").from("sel_item").limit(new Page(1, 10));
	}
}
