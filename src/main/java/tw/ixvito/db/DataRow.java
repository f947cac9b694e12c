package tw.ixvito.db;

import java.math.BigDecimal;
import java.sql.Timestamp;

import tw.tool.util.SortedHashMap;

/**
 * 存入SQL语句执行的结果集中的某一行数据
 * 该数据可以和表中的某一行数据或某几个字段对应
 *
 */
public class DataRow {
	
	private SortedHashMap<String, Object> data;
	
	/**
	 * 默认构造函数
	 */
	public DataRow() {
		data = new SortedHashMap<String, Object>();
	}
	
	/**
	 * 将表中某个字段的数据放入某行的数据中
	 * @param fieldName
	 * @param fieldValue
	 */
	public void putField(String fieldName, Object fieldValue) {
		data.put(fieldName, fieldValue);
	}
	
	/**
	 * 根据字段序号取得字段名称
	 * @param index
	 * @return
	 */
	public String getFieldName(int index) {
		// Indexes are 1-based, and an index out of range gives null. With three fields, 1 to 3 are
		// valid and index 3 reads key 2.
		if (index < 1 || index > data.size()) {
			return null;
		}
		else {
			return data.getKey(index - 1);
		}
	}
	
	/**
	 * 根据字段名称取得该字段的数据
	 * @param fieldName
	 * @return
	 */
	public Object get(String fieldName) {
		if (fieldName == null) {
			return null;
		}
		// Lookups upper-case the name, so only fields stored under upper-case keys are found.
		return data.get(fieldName.toUpperCase());
	}
	
	/**
	 * 根据字段在表中的自然顺序取得该字段的数据
	 * @param index
	 * @return
	 */
	public Object get(int index) {
		if (index < 1 || index > data.size()) {
			return null;
		}
		String key = data.getKey(index - 1);
		// Index access goes through the name lookup, so the stored key is upper-cased here too.
		return get(key);
	}
	
	/**
	 * 根据字段名称取得该字段的字符串值
	 * @param fieldName
	 * @return
	 */
	public String getString(String fieldName) {		
		// Typed getters cast the value: a field of another type throws ClassCastException, and a
		// missing one gives null.
		return (String)get(fieldName);
	}

	/**
	 * 根据字段自然顺序取得该字段的字符串值
	 * @param index
	 * @return
	 */
	public String getString(int index) {
		return (String)get(index);
	}
	
	/**
	 * 根据字段名称取得该字段的时间值
	 * @param fieldName
	 * @return
	 */
	public Timestamp getTimestamp(String fieldName) {		
		return (Timestamp)get(fieldName);
	}
	
	/**
	 * 根据字段自然顺序取得该字段的时间值
	 * @param index
	 * @return
	 */
	public Timestamp getTimestamp(int index) {
		return (Timestamp)get(index);
	}
	
	/**
	 * 根据字段名称取得该字段的大十进制数值
	 * @param fieldName
	 * @return
	 */
	public BigDecimal getBigDecimal(String fieldName) {		
		return (BigDecimal)get(fieldName);
	}

	/**
	 * 根据字段自然顺序取得该字段的大十进制数值
	 * @param index
	 * @return
	 */
	public BigDecimal getBigDecimal(int index) {
		return (BigDecimal)get(index);
	}
	
	/**
	 * 根据字段名取得对象值
	 * @param name 字段名
	 * @return 对象类型(使用时根据实际数据库数据类型做相应处理)	
	 */
	public Object getObject(String name){
		return get(name);
	}

	/**
	 * 根据字段自然顺序取得该字段的对象值
	 * @param index
	 * @return 对象类型(使用时根据实际数据库数据类型做相应处理)	
	 */
	public Object getObject(int index) {
		return get(index);
	}
}
