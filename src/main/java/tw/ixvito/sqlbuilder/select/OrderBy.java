/*
 * ORDER BY step of the builder: constructing it appends the keyword to the shared Context, and
 * each column call appends one ordering term. A limit, or a terminal list or single call, ends the
 * chain on that same Context.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

import tw.jalvelio.reindeer.web.Page;

/**
 * OrderBy語法
 */
public class OrderBy implements TerminalExpression {

	/* 指令內文 */
	private final Context context;

	/**
	 * 建構式
	 * 
	 * @param context
	 *            指令內文
	 */
	public OrderBy(Context context) {
		this.context = context;
		// In capitals: the limiters look for this text to split off the ordering.
		this.context.append("ORDER BY");
	}

	/**
	 * 設定欄位名稱，逗號須寫在參數內，如 column("a,").column("b DESC")
	 * 
	 * @param column
	 *            欄位名稱
	 * @return OrderBy語法
	 */
	public OrderBy column(String column) {
		// The text goes in as given, so a direction such as DESC is part of the argument.
		this.context.append(column);
		return this;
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
