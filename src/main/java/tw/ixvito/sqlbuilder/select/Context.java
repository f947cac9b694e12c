/*
 * Holds the SQL text and positional parameters that the select-builder stages append to, then runs
 * that SQL and maps the rows. Stages such as GroupBy call append and addParameters in order, and
 * setWhere makes the next append start with WHERE. The list and single methods bind parameters
 * through prepareStatement. They then either hand each row to a RowMapper or fill bean setters
 * found through @Column annotations. When no DBSource was given, the connection comes from
 * DBFactory, and this context closes it after each query.
 */
package tw.ixvito.sqlbuilder.select;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;

import org.apache.commons.lang3.StringUtils;

import tw.ixvito.db.DBFactory;
import tw.ixvito.db.enumerate.JavaTypes;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.exception.TWException;
import tw.tool.helper.LogHelper;
import tw.tool.util.CloseUtils;

/**
 * 指令內文
 * 
 *
 */
class Context {

	/**
	 * The SQL built so far; each append adds one expression followed by a space.
	 */
	private final StringBuilder sql;
	/**
	 * Values bound to the ? placeholders in insertion order, so they must be added in the order
	 * their placeholders appear in sql.
	 */
	private final List<Object> parameters;
	private DBSource source;
	/**
	 * True only when this context fetched the connection itself, through prepareStatement with no
	 * source or through setCloseSource; only then do the query methods and closeSource close it.
	 */
	private boolean needClose = false;
	/**
	 * One-shot flag that the next append consumes by writing WHERE first.
	 */
	private boolean isWhere;

	/**
	 * 建構式
	 * 
	 * @param clone
	 *            複製
	 */
	Context(Context clone) {
		// Starts with an empty SQL buffer but copies the clone's parameters into a new list, so
		// adding parameters here leaves the clone unchanged. needClose and isWhere start false.
		this.parameters = new LinkedList<>(clone.parameters);
		this.sql = new StringBuilder();
		this.source = clone.source;
	}

	/**
	 * 建構式
	 * 
	 * @param source
	 *            連接
	 */
	Context(DBSource source) {
		// A null source is allowed; prepareStatement then fetches one from DBFactory and owns its
		// connection.
		this.source = source;
		this.sql = new StringBuilder();
		this.parameters = new LinkedList<>();
	}

	@Override
	public String toString() {
		return this.getSql();
	}

	/**
	 * 取得多筆結果
	 * 
	 * @param rowMapper
	 *            SQL欄位對應
	 * @return 不定數量結果
	 */
	<E> List<E> list(RowMapper<E> rowMapper) throws SQLException {
		List<E> result = new LinkedList<>();
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			String sql = this.getSql();
			DBFactory.printSQL(sql, this.parameters.toArray(), Context.class);
			statement = this.prepareStatement(sql);
			rs = statement.executeQuery();
			// Row numbers passed to the mapper start at 0 and rise by one per row.
			int rowNum = 0;
			while (rs.next()) {
				E obj = rowMapper.convert(rs, rowNum++);
				result.add(obj);
			}
			return result;
		} finally {
			// Runs even if the mapper throws: it closes the result set, then the statement, then
			// the connection if this context owns it.
			CloseUtils.close(rs);
			CloseUtils.close(statement);
			if (this.needClose) {
				CloseUtils.close(this.source.getConnection());
			}
		}
	}

	/**
	 * 取得多筆結果（使用反射基於欄位名稱的轉換，欄位名稱必須與Bean一致...）
	 * 
	 * @param clazz
	 *            指定模型
	 * @return 模型與數量
	 */
	<E> List<E> list(Class<E> clazz) {
		List<E> result = new LinkedList<>();
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			String sql = this.toSql();
			DBFactory.printSQL(sql, this.parameters.toArray(), Context.class);
			statement = this.prepareStatement(sql);
			resultSet = statement.executeQuery();
			// Built once per call, mapping each @Column name to its setter across the class and
			// its superclasses.
			Map<String, Method> methodMap = new HashMap<>();
			toMethods(clazz, methodMap);
			ResultSetMetaData rsmd = resultSet.getMetaData();
			// Labels, including any aliases, are read once. The methodMap lookup is
			// case-sensitive, so a label must equal the @Column name exactly, and columns without
			// a setter are skipped.
			String[] fields = new String[rsmd.getColumnCount()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = rsmd.getColumnLabel(i + 1);
			}
			while (resultSet.next()) {
				// Needs an accessible no-argument constructor; reflection and SQL failures are
				// rethrown as TWException.
				E obj = clazz.newInstance();
				for (int i = 0; i < fields.length; i++) {
					Method method = methodMap.get(fields[i]);
					if (method != null) {
						executeMethod(fields[i], method, obj, resultSet);
					}
				}
				result.add(obj);
			}
			return result;
		} catch (InstantiationException e) {
			throw new TWException(e);
		} catch (IllegalAccessException e) {
			throw new TWException(e);
		} catch (IllegalArgumentException e) {
			throw new TWException(e);
		} catch (InvocationTargetException e) {
			throw new TWException(e);
		} catch (ParseException e) {
			throw new TWException(e);
		} catch (SQLException e) {
			throw new TWException(e);
		} finally {
			CloseUtils.close(resultSet);
			CloseUtils.close(statement);
			if (this.needClose) {
				CloseUtils.close(this.source.getConnection());
			}
		}
	}

	/**
	 * 取得單值筆結果
	 * 
	 * @param rowMapper
	 *            SQL欄位對應
	 * @return 不定數量結果
	 */
	<E> E single(RowMapper<E> rowMapper) throws SQLException {
		E result = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			String sql = this.getSql();
			DBFactory.printSQL(sql, this.parameters.toArray(), Context.class);
			statement = this.prepareStatement(sql);
			rs = statement.executeQuery();
			if (rs.next()) {
				// Unlike list, the mapper gets row number 1. With no rows the result stays null,
				// and a second row throws SQLException after the first has been mapped.
				result = rowMapper.convert(rs, 1);
				if (rs.next()) {
					throw new SQLException("The query returned more than one result");
				}
			}
		} finally {
			CloseUtils.close(rs);
			CloseUtils.close(statement);
			if (this.needClose) {
				CloseUtils.close(this.source.getConnection());
			}
		}
		return result;
	}

	/**
	 * 取得單值筆結果（使用反射基於欄位名稱的轉換，欄位名稱必須與Bean一致...）
	 * 
	 * @param clazz
	 *            指定模型
	 * @return 模型
	 */
	<E> E single(Class<E> clazz) {
		E result = null;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			String sql = this.toSql();
			DBFactory.printSQL(sql, this.parameters.toArray(), Context.class);
			statement = this.prepareStatement(sql);
			resultSet = statement.executeQuery();
			Map<String, Method> methodMap = new HashMap<>();
			toMethods(clazz, methodMap);
			ResultSetMetaData rsmd = resultSet.getMetaData();
			String[] fields = new String[rsmd.getColumnCount()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = rsmd.getColumnLabel(i + 1);
			}
			// Only the first row is read and any further rows are ignored; with no rows the method
			// returns null.
			if (resultSet.next()) {
				result = clazz.newInstance();
				for (int i = 0; i < fields.length; i++) {
					Method method = methodMap.get(fields[i]);
					if (method != null) {
						executeMethod(fields[i], method, result, resultSet);
					}
				}
			}
			return result;
		} catch (InstantiationException e) {
			throw new TWException(e);
		} catch (IllegalAccessException e) {
			throw new TWException(e);
		} catch (IllegalArgumentException e) {
			throw new TWException(e);
		} catch (InvocationTargetException e) {
			throw new TWException(e);
		} catch (ParseException e) {
			throw new TWException(e);
		} catch (SQLException e) {
			throw new TWException(e);
		} finally {
			CloseUtils.close(resultSet);
			CloseUtils.close(statement);
			if (this.needClose) {
				CloseUtils.close(this.source.getConnection());
			}
		}
	}

	/**
	 * 新增SQL
	 * 
	 * @param expression
	 *            狀態
	 */
	void append(String expression) {
		// Example: after setWhere(true), append("a = ?") and then append("AND b = ?") build "WHERE
		// a = ? AND b = ? ".
		if (this.isWhere) {
			this.isWhere = false;
			this.sql.append("WHERE ");
		}
		this.sql.append(expression);
		this.sql.append(" ");
	}

	/**
	 * 新增參數
	 * 
	 * @param parameters
	 *            SQL參數
	 */
	void addParameters(Object... parameters) {
		for (Object parameter : parameters) {
			this.parameters.add(parameter);
		}
	}

	/**
	 * 取得SQL連接
	 * 
	 * @return SQL連接
	 */
	DBSource getDBSource() {
		return this.source;
	}


	/**
	 * 取得SQL內文
	 * 
	 * @return SQL
	 */
	private String getSql() {
		return this.sql.toString();
	}

	/**
	 * 設定WHERE
	 * 
	 * @param isWhere
	 *            是否為SQL WHERE
	 */
	void setWhere(boolean isWhere) {
		this.isWhere = isWhere;
	}

	/**
	 * 轉SQL
	 * @return SQL字串
	 */
	String toSql() {
		return this.sql.toString();
	}

	/**
	 * 取得參數
	 * 
	 * @return 參數集
	 */
	List<Object> toValues() {
		return this.parameters;
	}

	/**
	 * 設定SQL
	 * 
	 * @param dbSource
	 *            SQL連接
	 */
	void setCloseSource(DBSource dbSource) {
		// Replaces the current source with one from DBFactory.getDbSource() and marks its
		// connection as owned by this context.
		this.source = DBFactory.getDbSource();
		this.needClose = true;
	}

	/**
	 * 關閉SQL連接
	 */
	void closeSource() {
		// Closes the connection only when this context owns it; a caller-supplied connection stays
		// open.
		if (this.needClose) {
			CloseUtils.close(this.source.getConnection());
		}
	}

	/**
	 * 執行SQL
	 * 
	 * @param sql
	 *            SQL語法
	 * @return SQL執行器
	 */
	PreparedStatement prepareStatement(String sql) throws SQLException {
		// Without a source, fetches one and marks it owned, so the calling query method closes the
		// connection in its finally block.
		if (this.source == null) {
			this.needClose = true;
			this.source = DBFactory.getDbSource();
		}
		PreparedStatement statement = this.source.getConnection().prepareStatement(sql);
		// JDBC parameter indexes are 1-based, so the first parameter binds to the first ?.
		int i = 1;
		try {
			for (Object parameter : parameters) {
				statement.setObject(i++, parameter);
			}
		} catch (SQLException e) {
			// The caller never gets the statement to close.
			CloseUtils.close(statement);
			throw e;
		}
		return statement;
	}

	/**
	 * 以反射給予對應的欄位值
	 * 
	 * @param fieldName
	 *            欄位
	 * @param method
	 *            對應方法
	 * @param obj
	 *            目標物件
	 * @param rs
	 *            查詢結果
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 * @throws SQLException
	 */
	static void executeMethod(String fieldName, Method method, Object obj, ResultSet rs)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, ParseException,
			SQLException {
		// Returns without doing anything on null inputs or when the method does not take exactly
		// one argument.
		if (method == null || obj == null || rs == null) {
			return;
		}
		Class[] types = method.getParameterTypes();
		if (types.length != 1) {
			return;
		}
		// The setter's parameter type picks the ResultSet getter, which reads the column by label.
		// Through getInt, getLong, getDouble, getFloat or getBoolean a SQL NULL arrives as 0 or
		// false, and unmatched types fall back to getObject.
		if (JavaTypes.STRING.equals(types[0])) {
			method.invoke(obj, rs.getString(fieldName));
		} else if (JavaTypes.BIGDECIMAL.equals(types[0])) {
			method.invoke(obj, rs.getBigDecimal(fieldName));
		} else if (JavaTypes.TIMESTAMP.equals(types[0])) {
			method.invoke(obj, rs.getTimestamp(fieldName));
		} else if (JavaTypes.INTEGER.equals(types[0])) {
			method.invoke(obj, rs.getInt(fieldName));
		} else if (JavaTypes.LONG.equals(types[0])) {
			method.invoke(obj, rs.getLong(fieldName));
		} else if (JavaTypes.DOUBLE.equals(types[0])) {
			method.invoke(obj, rs.getDouble(fieldName));
		} else if (JavaTypes.DATE.equals(types[0])) {
			method.invoke(obj, rs.getDate(fieldName));
		} else if (JavaTypes.FLOAT.equals(types[0])) {
			method.invoke(obj, rs.getFloat(fieldName));
		} else if (JavaTypes.BOOLEAN.equals(types[0])) {
			method.invoke(obj, rs.getBoolean(fieldName));
		} else {
			method.invoke(obj, rs.getObject(fieldName));
		}
	}

	/**
	 * 找出所有可以設定回去的Set方法，為beanclass的每個欄位加上JPA Annotation(@Column) 將自動跟查詢結果連動
	 * 
	 * @param clazz
	 *            找尋方法的Bean
	 * @param methodMap
	 *            方法Map名稱
	 */
	static void toMethods(Class<?> clazz, Map<String, Method> methodMap) {
		Class<?> methodClass = clazz;
		// Walks from the class up to Object, subclass first, so a superclass that maps the same
		// column name overwrites the subclass entry.
		while (methodClass != Object.class) {
			toMethod(methodClass, methodMap);
			methodClass = methodClass.getSuperclass();
		}
	}

	/**
	 * 找出所有可以設定回去的Set方法，為beanclass的每個欄位加上JPA Annotation(@Column) 將自動跟查詢結果連動
	 * 
	 * @param clazz
	 *            找尋方法的Bean
	 * @param methodMap
	 *            方法Map名稱
	 */
	static void toMethod(Class<?> clazz, Map<String, Method> methodMap) {
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				// Only fields carrying @Column are mapped, keyed by the annotation's name rather
				// than the field name.
				Column column = fields[i].getAnnotation(Column.class);
				if (column != null) {
					String fieldName = fields[i].getName();
					Class<?> type = fields[i].getType();
					String setMethodName = "set" + StringUtils.capitalize(fieldName);
					// Requires a public setter named "set" plus the capitalized field name, taking
					// exactly the field's type; for example, field userName of type String needs
					// setUserName(String). If there is none, getMethod throws, and the catch logs
					// the error and skips the field.
					Method setMethod = clazz.getMethod(setMethodName, type);
					if (setMethod != null) {
						methodMap.put(column.name(), setMethod);
					}
				}
			} catch (Exception ex) {
				LogHelper.error(ex);
			}
		}
	}
}
