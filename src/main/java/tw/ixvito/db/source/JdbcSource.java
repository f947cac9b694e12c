/*
 * Connects lazily through DriverManager and keeps the connection in a field shared by
 * getConnection, getSchema and getDbType. Subclasses change only how open obtains a connection, as
 * JndiSource does.
 */
package tw.ixvito.db.source;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.exception.TWException;

/**
 * JDBC資料源
 * <p>
 * The connection opens on first use and is handed back until it is closed; the next use then
 * opens a new one.
 */
public class JdbcSource implements DBSource {

	private final String driver;
	private final String url;
	private final String username;
	private final String password;
	private Connection con;
	private SupportedDBTypes dbType;

	public JdbcSource(String driver, String url, String username, String password) {
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	@Override
	public Connection getConnection() {
		try {
			// Every call returns the same object while it is open, so statements from different
			// callers share one session.
			if (this.con == null || this.con.isClosed()) {
				this.con = open(this.url, this.username, this.password);
			}
			return this.con;
		} catch (SQLException e) {
			throw new TWException(e);
		}
	}

	/**
	 * 開啟新連接
	 */
	protected Connection open(String url, String username, String password) throws SQLException {
		try {
			// Loading the driver class first registers drivers that lack automatic service
			// loading; a missing class becomes a TWException.
			Class.forName(this.driver);
		} catch (ClassNotFoundException e) {
			throw new TWException(e);
		}
		return DriverManager.getConnection(url, username, password);
	}

	@Override
	public String getSchema() {
		try {
			return getConnection().getSchema();
		} catch (SQLException e) {
			throw new TWException(e);
		}
	}

	@Override
	public SupportedDBTypes getDbType() {
		// The type is looked up once and cached, and it stays even when the connection is later
		// reopened.
		if (this.dbType == null) {
			try {
				this.dbType = SupportedDBTypes.newInstance(getConnection().getMetaData().getDatabaseProductName());
			} catch (SQLException e) {
				throw new TWException(e);
			}
		}
		return this.dbType;
	}
}
