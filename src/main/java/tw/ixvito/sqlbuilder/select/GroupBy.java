/*
 * GROUP BY stage of the fluent select builder. The constructor appends GROUP BY to the shared
 * Context, and orderBy, having and limit pass that same Context to the next stage. The list and
 * single calls run whatever SQL has accumulated.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

import tw.jalvelio.reindeer.web.Page;

/**
 * GroupBy語法
 * 
 *
 */
public class GroupBy implements TerminalExpression {

	/* 指令內文 */
	private final Context context;

	/**
	 * 建構式
	 * 
	 * @param context
	 *            指令內文
	 */
	public GroupBy(Context context) {
		this.context = context;
		this.context.append("GROUP BY");
	}

	/**
	 * 設定欄位名稱
	 * 
	 * @param column
	 *            欄位名稱
	 * @return GroupBy語法
	 */
	public GroupBy column(String column) {
		// Only a trailing space separates columns, so column("a").column("b") yields "GROUP BY a b
		// ", and commas must be included in the argument.
		this.context.append(column);
		return this;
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
	 * HAVING語法
	 * 
	 * @return Having語法
	 */
	public Having having() {
		return new Having(this.context);
	}

	/**
	 * 限制從某筆資料開始
	 * 
	 * @param page
	 *            頁面
	 * @return 語法
	 */
	public Limit limit(Page page) {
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
