package tw.ixvito.db.source;

import java.sql.Connection;
import java.sql.SQLException;

import tw.ixvito.db.enumerate.SupportedDBTypes;
import tw.ixvito.exception.TWException;
import tw.tool.helper.LogHelper;

/**
 * 繼承接口資料庫連接（注意：必須手動關閉連接）
 * <p>
 * 客戶端實現，當你想嘗試的Connection使用戶端手動
 * 
 *
 */
public class ConnectionSource implements DBSource {

	/**
	 * The connection is only held here; nothing in this class closes it.
	 */
	private Connection con;
	private SupportedDBTypes dbType;
	private String schema;


	public ConnectionSource(Connection con, String schema) {
		this.con = con;
		this.schema = schema;
	}

	/**
	 * Without a schema, getSchema returns null.
	 */
	public ConnectionSource(Connection con) {
		this.con = con;
	}

	@Override
	public Connection getConnection() {
		return this.con;
	}


	@Override
	public String getSchema() {
		return schema;
	}

	@Override
	public SupportedDBTypes getDbType() {
		// Resolves the type lazily from the driver's product name and caches it. An SQLException
		// is logged and thrown as TWException; the next call tries again.
		if (this.dbType == null) {
			try {
				this.dbType = SupportedDBTypes.newInstance(this.con.getMetaData().getDatabaseProductName());
				return this.dbType;
			} catch (SQLException e) {
				LogHelper.error(e);
				throw new TWException(e);
			}
		}
		return this.dbType;
	}

}
