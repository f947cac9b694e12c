package tw.ixvito.db.core;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;

/**
 * 資料庫接口
 * 
 *
 */
public interface Database {

	SupportedDBTypes getDbType();

	/**
	 * The source can be replaced later through setDbSource, so it is not fixed at construction.
	 */
	DBSource getDbSource();

	void setDbSource(DBSource source);

	/**
	 * 產生SQL資料庫串接語法
	 * 
	 * @return 資料庫串接語法
	 */
	String getConcatSql(String... values);

	/**
	 * 是否支援外鍵檢查
	 * 
	 * @return 是否支援外鍵檢查
	 */
	boolean supportsForeignKeyDisable();

	/**
	 * 取消外鍵檢查
	 * 
	 * @return 是否支援外鍵檢查
	 */
	boolean disableForeignKeyChecks();

	/**
	 * 啟動外鍵檢查
	 */
	void enableForeignKeyChecks();

}
