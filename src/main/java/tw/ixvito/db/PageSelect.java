/*
 * Rewrites a query into a dialect-specific page query plus a count query, then runs them against
 * one DBSource. The constructor does all the rewriting: it splits off a trailing ORDER BY, builds
 * selectSql and countSql, and fixes pageValues. getResultSet and getTotal only bind and execute.
 * getResultSet binds the query's own parameters from index 1, followed by the page bounds for the
 * trailing placeholders.
 */
package tw.ixvito.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import tw.jalvelio.reindeer.web.Page;
import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.tool.helper.StringHelper;
import tw.tool.util.CloseUtils;

/**
 * 数据分页处理
 */
class PageSelect {

	/**
	 * Built piece by piece through append, with one space after each piece.
	 */
	private StringBuilder selectSql = new StringBuilder();
	/** 统计语句 **/
	private String countSql = null;
	/** 查询脚本对应参数数组 **/
	private Object[] values = null;

	private Object[] pageValues = null;
	
	/**
	 * Query text before the ORDER BY clause, or the whole query when none is found; the count
	 * queries use this part.
	 */
	private String mainSubSQL = null;
	private String orderBySubSQL = null;
	
	private DBSource dbSource;
	
	/**
	 * 构造函数
	 * 
	 * @param dbSource - DBSource  数据源
	 * @param sql - String  SQL查询语句
	 * @param _values - Object[]  与SQL查询相对应的参数数组
	 * @param page - Page  分页信息
	 */
	public PageSelect(DBSource dbSource, String sql, Object[] _values, Page page) {
		
		this.dbSource = dbSource;
		this.values = _values;
		
		// Only the exact upper-case text ORDER BY with one space is recognised. The text after
		// each match is split on single quotes, and an odd piece count is taken as a match outside
		// a string literal. The first such match splits the query.
		int oPos = sql.indexOf("ORDER BY");
		while (oPos >= 0) {
			String oStr = sql.substring(oPos);
			List<String> oList = StringHelper.split(oStr, "'");
			if (oList.size() % 2 == 1) {//查找正常的ORDER BY
				mainSubSQL = sql.substring(0, oPos);
				orderBySubSQL = sql.substring(oPos);
				break;
			}
			oPos = sql.indexOf("ORDER BY", oPos + 1);
		}
		
		if(mainSubSQL == null){
			mainSubSQL = sql;
		}
		
		//oracle和kingbase分页方式相同
		if(SupportedDBTypes.ORACLE.equals(dbSource.getDbType()) || 
				SupportedDBTypes.KINGBASE.equals(dbSource.getDbType())){
			append("SELECT");
			append("data.*");
			append("FROM");
			append("(");
			append("SELECT");
			append("ord_data.*,");
			append("rownum AS rnum");
			append("FROM");
			append("(");
			// The full query, ordering included, is wrapped so that rownum numbers the rows after
			// they are sorted.
			append(sql);
			append(")");
			append("ord_data");
			append(")");
			append("data");
			append("WHERE");
			append("rnum BETWEEN ? AND ?");
			countSql = "select count(*) from (" + mainSubSQL + ") t";
			// BETWEEN is inclusive and rownum starts at 1: a start of 10 and a page size of 10 bind
			// 11 and 20.
			pageValues = new Object[] { page.getStartIndex() + 1, 
					page.getStartIndex() + page.getPageSize() };
		}//mysql和postgreSQL分页方式相同
		else if(SupportedDBTypes.MYSQL.equals(dbSource.getDbType()) ||
				SupportedDBTypes.POSTGRESQL.equals(dbSource.getDbType())){
			append(sql);
			append("LIMIT ?");//limit,offset
			append("OFFSET ?");
			// LIMIT takes the page size and OFFSET the start: a start of 20 with size 10 binds 10
			// and 20 and returns rows 21 to 30.
			pageValues = new Object[] { page.getPageSize(), page.getStartIndex()};
			countSql = mainSubSQL;
		}//sqlserver分页
		else if(SupportedDBTypes.SQLSERVER.equals(dbSource.getDbType())){


			String orderBy = null;
			if(orderBySubSQL == null){
				// row_number needs an ordering inside OVER, so a constant ordering is used when
				// the query has none.
				orderBy = "order by (select 1)";
			}else{
				orderBy = orderBySubSQL;
			}

			append("with QUERY as ( select top 100 percent _tmp1.*, row_number() over (");
			// Qualifiers such as t. are removed because the ordering now runs over the derived
			// table _tmp1, where only bare column names exist.
			append(orderBy.replaceAll("[A-Za-z0-9_]+\\.", ""));//删除ORDER BY 中的表名前缀
			append(") as _ROW_NUMBER from ( ");
			append(mainSubSQL);
			append(" ) _tmp1 ) select * from QUERY where _ROW_NUMBER > ?");
			append(" and _ROW_NUMBER <= ?");
			append(" order by _ROW_NUMBER");
			
			// Rows above the start and up to start plus size are kept: start 10 with size 10 binds
			// 10 and 20, giving rows 11 to 20.
			pageValues = new Object[] { page.getStartIndex(),
					page.getStartIndex() + page.getPageSize() };
			countSql = "select count(*) from (" + mainSubSQL + ") t";
		}
		else{
			throw new TWException("暂时不支持");
		}
		
	}
	
	/**
	 * 语句拼接
	 * @param value
	 */
	private void append(String value) {
		selectSql.append(value);
		selectSql.append(" ");
	}

	/**
	 * 执行分页查询
	 * 
	 * @return
	 */
	public ResultSet getResultSet() {
		PreparedStatement statement = null;
		try {
			String sql = selectSql.toString();
			Object[] allValues = Arrays.copyOf(values, values.length);

			// Page values are appended one at a time after a copy of the query parameters, so
			// their order matches the trailing placeholders.
			for (Object pageValue : pageValues) {
				allValues = Arrays.copyOf(allValues, allValues.length + 1);
				allValues[allValues.length - 1] = pageValue;
			}
			DBFactory.printSQL(sql, allValues, PageSelect.class);
			statement = dbSource.getConnection().prepareStatement(sql);
			// The statement stays open for the caller's reading and closes with the result set.
			statement.closeOnCompletion();
			SqlFactory.setFieldValue(statement, 1, allValues);
			return statement.executeQuery();
		} catch (SQLException e) {
			CloseUtils.close(statement);
			throw new TWException(e);
		}
	}
	
	/**
	 * 获取数据查询总数
	 * 
	 * @return 总记录数
	 */
	public int getTotal() {
		// Stays -1 when the count query returns no row.
		int totalCount = -1;
		if (SupportedDBTypes.MYSQL.equals(dbSource.getDbType()) || 
				SupportedDBTypes.POSTGRESQL.equals(dbSource.getDbType())) {
			try {
				// MySQL and PostgreSQL counts go through SQLCountHelper with the query minus its
				// ORDER BY, so countSql is not used for them.
				totalCount = SQLCountHelper.getCount(dbSource.getConnection(), mainSubSQL, values);
			} catch (SQLException e) {
				throw new TWException(e);
			}
		}
		else {
			PreparedStatement statement = null;
			ResultSet resultset = null;
			try {
				DBFactory.printSQL(countSql, values, PageSelect.class);
				statement = dbSource.getConnection().prepareStatement(countSql);
				SqlFactory.setFieldValue(statement, 1, values);
				resultset = statement.executeQuery();
				if (resultset.next()) {
					totalCount = resultset.getBigDecimal(1).intValue();
				}
			}
			catch (SQLException e) {
				throw new TWException(e);
			}
			finally {
				CloseUtils.close(resultset);
				CloseUtils.close(statement);
			}
		}
		return totalCount;
	}
}
