package tw.ixvito.sqlbuilder.delete;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import tw.ixvito.db.DBFactory;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.ixvito.sqlbuilder.select.WhereConds;
import tw.tool.util.CloseUtils;

/**
 * 刪除Query語法
 */
public class DeleteQuery {
	/* 刪除的表格 */
	private final String table;

	/* WHERE語法 */
	private WhereConds where;

	/* 資料庫連接 */
	private DBSource source;

	/**
	 * True only when no source was given and one was taken from DBFactory. In that case execute
	 * closes that connection afterwards.
	 */
	private boolean needClose = false;

	/**
	 * 建構式
	 * 
	 * @param table
	 *            表格名稱
	 */
	public DeleteQuery(DBSource source, String table) {
		// A null source is allowed; execute then borrows one from DBFactory and closes its
		// connection when done.
		this.table = table;
		this.source = source;
	}

	/**
	 * where條件
	 * 
	 * @return DeleteQuery
	 */
	public DeleteQuery where() {
		// Replaces any condition built so far with a fresh WhereConds.
		this.where = WhereConds.get();
		return this;
	}

	/**
	 * where條件
	 * 
	 * @param where
	 *            WhereConds語法
	 * @return
	 */
	public DeleteQuery where(WhereConds where) {
		// Later chained calls add to this same object, so the caller's instance is changed by
		// them.
		this.where = where;
		return this;
	}

	/**
	 * AND條件
	 * 
	 * @return DeleteQuery
	 */
	public DeleteQuery and() {
		where.and();
		// Every chain method here calls where directly, so where() or where(WhereConds) must be
		// called first.
		return this;
	}

	/**
	 * AND左括號
	 * 
	 * @return DeleteQuery
	 */
	public DeleteQuery andLeft() {
		where.andLeft();
		return this;
	}

	/**
	 * OR條件
	 * 
	 * @return DeleteQuery
	 */
	public DeleteQuery or() {
		where.or();
		return this;
	}

	/**
	 * OR左括號
	 * 
	 * @return DeleteQuery
	 */
	public DeleteQuery orLeft() {
		where.orLeft();
		return this;
	}

	/**
	 * 右括號
	 * 
	 * @return DeleteQuery
	 */
	public DeleteQuery endRight() {
		where.endRight();
		return this;
	}

	/**
	 * 產生SQL “BETWEEN x AND y” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param start
	 *            第一值
	 * @param end
	 *            第二值
	 * @return DeleteQuery
	 */
	public DeleteQuery between(String columnName, Object start, Object end) {
		where.between(columnName, start, end);
		return this;
	}

	/**
	 * 產生SQL “NOT BETWEEN x AND y” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param start
	 *            第一值
	 * @param end
	 *            第二值
	 * @return DeleteQuery
	 */
	public DeleteQuery notBetween(String columnName, Object start, Object end) {
		where.notBetween(columnName, start, end);
		return this;
	}

	/**
	 * 產生SQL “=” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            值
	 * @return DeleteQuery
	 */
	public DeleteQuery eq(String columnName, Object value) {
		where.eq(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “<>” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            值
	 * @return DeleteQuery
	 */
	public DeleteQuery notEq(String columnName, Object value) {
		where.notEq(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “>=” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            值
	 * @return DeleteQuery
	 */
	public DeleteQuery gte(String columnName, Object value) {
		where.gte(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “>” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            值
	 * @return DeleteQuery
	 */
	public DeleteQuery gt(String columnName, Object value) {
		where.gt(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “<=” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            值
	 * @return DeleteQuery
	 */
	public DeleteQuery lte(String columnName, Object value) {
		where.lte(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “<” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            值
	 * @return DeleteQuery
	 */
	public DeleteQuery lt(String columnName, Object value) {
		where.lt(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “IN( x,y,z...)” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param values
	 *            不定值
	 * @return DeleteQuery
	 */
	public DeleteQuery in(String columnName, Object[] values) {
		where.in(columnName, values);
		return this;
	}

	/**
	 * 產生SQL “NOT IN( x,y,z...)” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param values
	 *            不定值
	 * @return DeleteQuery
	 */
	public DeleteQuery notIn(String columnName, Object[] values) {
		where.notIn(columnName, values);
		return this;
	}

	/**
	 * 產生SQL “IS NULL” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @return DeleteQuery
	 */
	public DeleteQuery isNull(String columnName) {
		where.isNull(columnName);
		return this;
	}

	/**
	 * 產生SQL “IS NOT NULL” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @return DeleteQuery
	 */
	public DeleteQuery isNotNull(String columnName) {
		where.isNotNull(columnName);
		return this;
	}

	/**
	 * 產生SQL “LIKE” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            比對字串
	 * @return DeleteQuery
	 */
	public DeleteQuery like(String columnName, String value) {
		where.like(columnName, value);
		return this;
	}

	/**
	 * 產生SQL “NOT LIKE” 語法
	 * 
	 * @param columnName
	 *            欄位名稱
	 * @param value
	 *            比對字串
	 * @return DeleteQuery
	 */
	public DeleteQuery notLike(String columnName, String value) {
		where.notLike(columnName, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("DELETE FROM ").append(this.table);
		// The WHERE text comes from where.toSql(), and its placeholders must stay in the same
		// order as where.toValues().
		result.append(" " + where.toSql());
		return result.toString();
	}

	/**
	 * 執行SQL刪除資料
	 * 
	 * @return 影響筆數
	 */
	public int execute() {
		// toString builds the statement, so the logged SQL and the executed SQL are the same text.
		String sql = this.toString();
		List<Object> values = this.where.toValues();
		DBFactory.printSQL(sql, values.toArray(), DeleteQuery.class);
		PreparedStatement statement = null;
		try {
			// This call may swap in a DBFactory source, so needClose is only settled after it.
			statement = this.prepareStatement(sql, values);
			return statement.executeUpdate();
		} catch (SQLException e) {
			// SQLException is wrapped as TWException; the finally block still closes the
			// statement.
			throw new TWException(e);
		} finally {
			CloseUtils.close(statement);
			// Only a connection this query borrowed is closed; a caller-supplied source stays
			// open.
			if (this.needClose) {
				CloseUtils.close(this.source.getConnection());
			}
		}
	}

	private PreparedStatement prepareStatement(String sql, List<Object> values) throws SQLException {
		// The borrowed source is kept in the field, and needClose stays true for later execute
		// calls.
		if (this.source == null) {
			needClose = true;
			this.source = DBFactory.getDbSource();
		}
		PreparedStatement statement = this.source.getConnection().prepareStatement(sql);
		// JDBC parameter indexes start at 1 and follow the order of the ? placeholders.
		int i = 1;
		try {
			for (Object value : values) {
				statement.setObject(i++, value);
			}
		} catch (SQLException e) {
			// The caller never gets the statement to close.
			CloseUtils.close(statement);
			throw e;
		}
		return statement;
	}

}
