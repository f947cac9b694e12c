/*
 * Callback that turns the current row of a result set into one object.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL欄位對應：將結果的一列轉為物件
 */
public interface RowMapper<E> {
	E convert(ResultSet rs, int rowNum) throws SQLException;
}
