/*
 * Database products as StaticEnum constants keyed by product-name text. JdbcSource builds its type
 * from the driver's reported name, and callers compare it with these constants, so matching is
 * exact and case-sensitive.
 */
package tw.ixvito.db.enumerate;

import tw.tool.util.StaticEnumUitls.StaticEnum;

/**
 * 支援的資料庫，值為 JDBC 驅動回報的 getDatabaseProductName
 */
public final class SupportedDBTypes extends StaticEnum {
	public static final SupportedDBTypes ORACLE = new SupportedDBTypes("Oracle");
	public static final SupportedDBTypes SQLSERVER = new SupportedDBTypes("Microsoft SQL Server");
	public static final SupportedDBTypes MYSQL = new SupportedDBTypes("MySQL");
	public static final SupportedDBTypes DB2 = new SupportedDBTypes("DB2");
	public static final SupportedDBTypes KINGBASE = new SupportedDBTypes("KingbaseES");
	public static final SupportedDBTypes POSTGRESQL = new SupportedDBTypes("PostgreSQL");

	private SupportedDBTypes(String productName) {
		super(productName);
	}

	/**
	 * The type of a product name; it equals the constant of that name, if there is one.
	 */
	public static SupportedDBTypes newInstance(String productName) {
		// An unlisted name such as H2 yields a type equal to no constant.
		return new SupportedDBTypes(productName);
	}

	public String getValue() {
		return (String) getFirstValue();
	}
}
