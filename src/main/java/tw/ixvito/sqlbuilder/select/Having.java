/*
 * HAVING step of the builder: constructing it appends the keyword to the shared Context, and
 * condition adds the clause text and its values. The chain goes on to ORDER BY, a limit or a
 * terminal call on that same Context.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

import tw.jalvelio.reindeer.web.Page;

/**
 * Having語法
 */
public class Having implements TerminalExpression {

	/* 指令內文 */
	private final Context context;

	/**
	 * 建構式
	 * 
	 * @param context
	 *            指令內文
	 */
	public Having(Context context) {
		this.context = context;
		this.context.append("HAVING");
	}

	/**
	 * 設定條件，值以參數傳入，如 condition("COUNT(*) > ?", 1)
	 * 
	 * @param condition
	 *            條件
	 * @param values
	 *            參數
	 * @return Having語法
	 */
	public Having condition(String condition, Object... values) {
		// Values join the Context's list in call order, so they must follow the order of the ?
		// marks across the whole statement; a second call adds no AND of its own.
		this.context.append(condition);
		this.context.addParameters(values);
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
