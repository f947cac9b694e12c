/*
 * Builds DBSource connection providers and Database dialect objects from configuration, and logs
 * SQL for the data layer. getDbSource reads the settings for a data-source id, where null selects
 * the default. It either instantiates a configured class by reflection or picks JDBC or JNDI by
 * connection mode. getDatabase opens a connection from that source and chooses the Database
 * subclass from the product name the driver reports. printSQL is the shared logging hook that the
 * query classes call with their SQL and bound parameters.
 */
package tw.ixvito.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import tw.jalvelio.reindeer.config.RdConfigItem;
import tw.jalvelio.reindeer.log.LocationInfo;
import tw.ixvito.db.core.DB2Database;
import tw.ixvito.db.core.Database;
import tw.ixvito.db.core.KingBaseDatabase;
import tw.ixvito.db.core.MySQLDatabase;
import tw.ixvito.db.core.OracleDatabase;
import tw.ixvito.db.core.SqlServerDatabase;
import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;
import tw.ixvito.db.source.JdbcSource;
import tw.ixvito.db.source.JndiSource;
import tw.ixvito.exception.TWException;
import tw.tool.helper.LogHelper;
import tw.tool.output.sql.SqlBasicFormatterImpl;
import tw.tool.util.StaticEnumUitls;

/**
 * 根据不同的数据源操作不同的数据库
 *
 */
public class DBFactory {

	/**
	 * 利用反射的方式获取数据源
	 * @param classname
	 * @return
	 */
	public static DBSource getDbSourceByClassName(String classname) {		
		try {
			// The class needs a public no-argument constructor for newInstance to run, and the
			// cast throws ClassCastException if the class is not a DBSource.
			return (DBSource)Class.forName(classname).newInstance();
		}
		catch (InstantiationException ex) {
			// Each reflection failure is wrapped in the unchecked TWException, so callers need no
			// checked handling.
			throw new TWException(ex);
		}
		catch (IllegalAccessException ex) {
			throw new TWException(ex);
		}
		catch (ClassNotFoundException ex) {
			throw new TWException(ex);
		}
	}
	
	/**
	 * 利用jdbc连接数据库
	 * @param driver
	 * @param url
	 * @param username
	 * @param password
	 * @return
	 */
	public static DBSource getDbSourceByJdbcSource(String driver, String url, 
								String username, String password) {
		return new JdbcSource(driver, url, username, password);
	}
	
	/**
	 * 利用jndi方式连接数据库
	 * @param jndiName
	 * @return
	 */
	public static DBSource getDbSourceByJndiSource(String jndiName) {
		return new JndiSource(jndiName);
	}
	
	/**
	 * 利用jndi方式连接数据库
	 * @param jndiName
	 * @param username
	 * @param password
	 * @return
	 */
	public static DBSource getDbSourceByJndiSource(String jndiName, String username, String password) {
		return new JndiSource(jndiName, username, password);
	}
	
	/**
	 * 返回默认连接方式
	 * @return
	 */
	public static DBSource getDbSource() {
		return getDbSource(null);
	}
	
	/**
	 * 根据数据源标识得到数据库连接
	 * @param uid - String 数据源标识
	 * @return - 数据库连接
	 */
	public static DBSource getDbSource(String uid) {
		DBSource con = null;

		// A configured class name takes precedence over the connection mode, which is then never
		// read.
		String className = RdConfigItem.getDatabaseConnectionClassSource(uid);
		if (className != null) {
			con = getDbSourceByClassName(className);
		}
		else {
			// The mode must be a numeric string, or parseInt throws NumberFormatException; any
			// mode other than 1, 2 or 3 falls to default and the method returns null.
			switch (Integer.parseInt(RdConfigItem.getConnectionMode(uid))) {
			case 1://JDBC
					String strDBDriver = RdConfigItem.getJdbcDriver(uid);
					String strConString = RdConfigItem.getConnectionString(uid);
					String strDBUser = RdConfigItem.getConnectionUser(uid);
					String strDBPassword = RdConfigItem.getConnectionPassword(uid);		
					con = getDbSourceByJdbcSource(strDBDriver, strConString, strDBUser, strDBPassword);
				break;
			case 2://JNDI
				String strDBPoolJNDI = RdConfigItem.getDatabasePoolJndi(uid);
				con = getDbSourceByJndiSource(strDBPoolJNDI);
				break;
			// Mode 3 differs from mode 2 only in passing the configured user and password to the
			// JNDI source.
			case 3://JNDI
				strDBPoolJNDI = RdConfigItem.getDatabasePoolJndi(uid);
				strDBUser = RdConfigItem.getConnectionUser(uid);
				strDBPassword = RdConfigItem.getConnectionPassword(uid);		
				con = getDbSourceByJndiSource(strDBPoolJNDI, strDBUser, strDBPassword);
				break;

			default:
				break;
			}
			
			
		}	
		return con;
	}
	
	/**
	 * 返回默认的数据库
	 * @return
	 */
	public static Database getDatabase() {
		return getDatabase(null);
	}
	
	/**
	 * 根据数据源标识得到数据库
	 * @param uid - String 数据源标识
	 * @return - Database 数据库
	 */	
	public static Database getDatabase(String uid) {
		try {			
			DBSource dbSource = getDbSource(uid);
			// A connection is opened only to read metadata; the product name reported by the
			// driver, not the configured mode, decides the dialect.
			DatabaseMetaData dmd = dbSource.getConnection().getMetaData();
			
			String name= dmd.getDatabaseProductName();			
			if (SupportedDBTypes.ORACLE.equals(name)) {
				return new OracleDatabase(dbSource);
			}
			else if (SupportedDBTypes.SQLSERVER.equals(name)) {
				return new SqlServerDatabase(dbSource);
			}
			else if (SupportedDBTypes.MYSQL.equals(name)) {
				return new MySQLDatabase(dbSource);
			}
			else if (name.startsWith(SupportedDBTypes.DB2.getValue())) {
				return new DB2Database(dbSource);
			}
			else if (SupportedDBTypes.KINGBASE.equals(name)) {
				return new KingBaseDatabase(dbSource);
			}
			else {
				throw new TWException("no supperted databaseType");
			}
		}
		catch (SQLException e) {
			throw new TWException(e);
		}
	}

	/**
	 * 打印SQL语句
	 * @param strSQL
	 * @param objParameter
	 */
	public static void printSQL(String strSQL, Object[] objParameter) {		
		printSQL(strSQL, objParameter, DBFactory.class);
	}
	public static void printSQL(String strSQL, Object[] objParameter, Class<?> caller) {
		// Returns before any stack capture or formatting when printing is switched off.
		if(StaticEnumUitls.OnOrOff.OFF.equals(RdConfigItem.getSqlPrintSwitch())) {
			return;
		}
		// A new Throwable supplies the current stack, from which LocationInfo reports class,
		// method and line given the caller's class name, giving a prefix such as
		// [SomeClass.someMethod,42] .
		LocationInfo info = new LocationInfo(new Throwable(), caller.getName());
		String str = "[" + info.getClassName() + "." + info.getMethodName() + "," + info.getLineNumber() + "] ";
		StringBuffer sb = new StringBuffer(str);
		
		if(StaticEnumUitls.OnOrOff.ON.equals(RdConfigItem.getSqlPrintFomatter())) {
			SqlBasicFormatterImpl format = new SqlBasicFormatterImpl();
			sb.append(format.format(strSQL) );
			sb.append("\n");
		}
		else {
			sb.append(strSQL);
			sb.append(" ");
		}
		
		// Each parameter follows in its own brackets through string concatenation, so the values
		// 42 and null add "[42] [null] ".
		if(objParameter != null) {
			for(int i=0; i<objParameter.length; i++) {
				sb.append("[" + objParameter[i] + "] ");
			}
		}
		LogHelper.info(sb.toString());
	}
}
