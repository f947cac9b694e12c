/*
 * Everything runs on the default source's connection and in a fixed order: the table is dropped
 * and refilled so each run starts from the same six rows, both queries then read the same page
 * from them, and the delete changes the data last. Reordering the steps changes what is printed.
 */
import java.sql.Statement;

import tw.ixvito.db.DBFactory;
import tw.ixvito.db.DataRow;
import tw.ixvito.db.SqlFactory;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.sqlbuilder.delete.DeleteQuery;
import tw.ixvito.sqlbuilder.select.Select;
import tw.jalvelio.reindeer.web.Page;
import tw.jalvelio.reindeer.web.PageList;

/**
 * The library against the MariaDB of the shipped settings: a page through the SQL builder, the
 * same page as DataRows, then a delete.
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		DBSource source = DBFactory.getDbSource();
		// The try closes only the statement; the connection stays open for the queries below.
		try (Statement st = source.getConnection().createStatement()) {
			st.execute("drop table if exists example_fruit");
			st.execute("create table example_fruit (id int primary key, name varchar(20), price int)");
			st.execute("insert into example_fruit values (1, 'apple', 30), (2, 'banana', 10), (3, 'cherry', 80),"
					+ " (4, 'date', 60), (5, 'elderberry', 45), (6, 'fig', 25)");
		}

		// Five fruits cost over 20; sorted by price descending, page 1 of size 3 holds cherry,
		// date and elderberry, and the total is 5.
		PageList<String> names = new Select(source).column("name").from("example_fruit").where().gt("price", 20)
				.orderBy().column("price DESC").limit(new Page(1, 3)).pageList((rs, rowNum) -> rs.getString(1));
		System.out.println("Select, page 1 of fruit over 20 by price: " + names + " of " + names.getTotalCount());

		PageList<DataRow> rows = SqlFactory.queryPage(source,
				"SELECT name, price FROM example_fruit WHERE price > ? ORDER BY price DESC", new Object[] { 20 },
				new Page(1, 3));
		for (DataRow row : rows) {
			System.out.println("DataRow: " + row.getString("name") + " " + row.get("price"));
		}
		System.out.println("total " + rows.getTotalCount());

		// Only banana (10) and fig (25) are under 30, so 2 is printed.
		int deleted = new DeleteQuery(source, "example_fruit").where().lt("price", 30).execute();
		System.out.println("DeleteQuery deleted " + deleted + " rows");
		source.getConnection().close();
	}
}
