/*
 * Obtains connections by JNDI lookup instead of DriverManager, keeping the parent's lazy open,
 * reopen and type caching.
 */
package tw.ixvito.db.source;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import tw.ixvito.exception.TWException;

/**
 * JNDI資料源：連接取自 jndiName 下的 DataSource，其餘同 JdbcSource
 */
public class JndiSource extends JdbcSource {

	public JndiSource(String jndiName) {
		this(jndiName, null, null);
	}

	/**
	 * The user and password, where given, are passed to the DataSource.
	 */
	public JndiSource(String jndiName, String username, String password) {
		// The JNDI name rides in the url slot, which getConnection passes to open; the null driver
		// is never loaded, since open is overridden.
		super(null, jndiName, username, password);
	}

	@Override
	protected Connection open(String jndiName, String username, String password) throws SQLException {
		try {
			DataSource dataSource = (DataSource) new InitialContext().lookup(jndiName);
			return username == null ? dataSource.getConnection() : dataSource.getConnection(username, password);
		} catch (NamingException e) {
			throw new TWException(e);
		}
	}
}
