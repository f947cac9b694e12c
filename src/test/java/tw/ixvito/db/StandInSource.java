/*
 * Builds a DBSource on an in-memory H2 database by wrapping its connection in a dynamic proxy.
 * Every call goes straight to H2 except getMetaData, whose result is wrapped again so that
 * getDatabaseProductName returns the given name. Code that picks its SQL dialect from the product
 * name or from getDbType then takes that server's path, while H2 runs the statements.
 */
package tw.ixvito.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.db.source.DBSource;

/**
 * A caller's own DBSource for a server that cannot run here: an in-memory H2 database in the
 * server's mode (MSSQLServer for SQL Server, else Oracle) whose connection reports the server's
 * product name and whose type is that server's.
 */
public class StandInSource implements DBSource {

	/** The product name that the no-argument constructor (db.connection.class) stands in for. */
	public static String productName = "Oracle";

	private final String name;
	private final Connection con;

	public StandInSource() throws SQLException {
		this(productName);
	}

	public StandInSource(String name) throws SQLException {
		this.name = name;
		String mode = SupportedDBTypes.SQLSERVER.equals(name) ? "MSSQLServer" : "Oracle";
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + mode + ";DB_CLOSE_DELAY=-1;MODE=" + mode);
		this.con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> method.getName().equals("getMetaData") ? reporting(h2.getMetaData())
						: call(method, h2, args));
	}

	private DatabaseMetaData reporting(DatabaseMetaData metaData) {
		return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DatabaseMetaData.class }, (proxy, method, args) -> method.getName()
						.equals("getDatabaseProductName") ? name : call(method, metaData, args));
	}

	private static Object call(java.lang.reflect.Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public Connection getConnection() {
		return con;
	}

	@Override
	public String getSchema() {
		return null;
	}

	@Override
	public SupportedDBTypes getDbType() {
		return SupportedDBTypes.newInstance(name);
	}
}
