/*
 * Starts the fluent SELECT builder. The constructor makes the Context that every later clause
 * object shares, and each method appends its text to it in call order. The terminal list and
 * single calls hand the built statement to that Context to run.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

import tw.ixvito.db.source.DBSource;
import tw.jalvelio.reindeer.web.Page;

/**
 * Select語法，查詢的起點
 * 
 * <pre>
 * new Select(source).column("id,").column("name").AS("userName").from("users")
 * 		.where().eq("id", 1).list(User.class);
 * </pre>
 */
public class Select implements TerminalExpression {

	/* 指令內文 */
	private final Context context;

	/**
	 * 建構式
	 * 
	 * @param source
	 *            連接，null 時於執行時取用 DBFactory 的預設連接並於執行後關閉
	 */
	public Select(DBSource source) {
		this.context = new Context(source);
		this.context.append("SELECT");
	}

	/**
	 * 設定欄位名稱，逗號須寫在參數內，如 column("a,").column("b")
	 * 
	 * @param column
	 *            欄位名稱
	 * @return Select語法
	 */
	public Select column(String column) {
		// Nothing checks clause order; the statement is the appended text in call order, so
		// columns and AS come before from, and from comes before where.
		this.context.append(column);
		return this;
	}

	/**
	 * 欄位別名，可與Bean的@Column名稱對應
	 * 
	 * @param alias
	 *            別名
	 * @return Select語法
	 */
	public Select AS(String alias) {
		// Call it right after the column it names, since it appends to the end.
		this.context.append("AS " + alias);
		return this;
	}

	/**
	 * 表格
	 * 
	 * @param table
	 *            表格名稱
	 * @return Select語法
	 */
	public Select from(String table) {
		this.context.append("FROM " + table);
		return this;
	}

	/**
	 * WHERE語法
	 * 
	 * @return Where語法
	 */
	public Where where() {
		return new Where(this.context);
	}

	/**
	 * WHERE語法，條件另以WhereConds組成
	 * 
	 * @param conds
	 *            條件
	 * @return Where語法
	 */
	public Where where(WhereConds conds) {
		// Builds the WHERE from a prepared WhereConds instead of chained calls, on the same
		// Context.
		return new Where(this.context, conds);
	}

	/**
	 * GroupBy語法
	 * 
	 * @return GroupBy語法
	 */
	public GroupBy groupBy() {
		return new GroupBy(this.context);
	}

	/**
	 * 排序語法
	 * 
	 * @return OrderBy語法
	 */
	public OrderBy orderBy() {
		return new OrderBy(this.context);
	}

	/**
	 * 限制從某筆資料開始
	 * 
	 * @param page
	 *            頁面
	 * @return 語法
	 */
	public Limit limit(Page page) {
		// Paging may follow the table directly when no WHERE or ORDER BY is needed.
		return new Limit(context, page);
	}

	@Override
	public <E> List<E> list(RowMapper<E> rowMapper) throws SQLException {
		return this.context.list(rowMapper);
	}

	@Override
	public <E> List<E> list(Class<E> clazz) {
		return this.context.list(clazz);
	}

	@Override
	public <E> E single(RowMapper<E> rowMapper) throws SQLException {
		return this.context.single(rowMapper);
	}

	@Override
	public <E> E single(Class<E> clazz) {
		return this.context.single(clazz);
	}
}
