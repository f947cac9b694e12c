/*
 * Pages a query for SQL Server with ROW_NUMBER. init splits the query at its top-level ORDER BY
 * and keeps its parameter values. total() counts the rows of the part before that ORDER BY, and
 * limit() numbers those rows in that order and keeps one window of row numbers. init must run
 * before both.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import tw.ixvito.db.DBFactory;
import tw.ixvito.db.SqlFactory;
import tw.ixvito.exception.TWException;
import tw.tool.helper.StringHelper;
import tw.tool.util.CloseUtils;

/**
 * <p>MSSQL limit.</p>
 */
class MSSQLDBLimiter implements Limiter {

    private Context context;

    private String mainSubSQL = null;

    private String orderBySubSQL = null;

    private Object[] values = null;

    public void init(Context context) {
        this.context = context;
        String sql = context.toSql();

        // Only an uppercase ORDER BY is found; a position counts when the text from it splits on
        // the single quote into an odd number of pieces, the first such position wins, and with
        // none the whole query becomes the main part.
        for(int oPos = sql.indexOf("ORDER BY"); oPos >= 0; oPos = sql.indexOf("ORDER BY", oPos + 1)) {
            String oStr = sql.substring(oPos);
            List<String> oList = StringHelper.split(oStr, "'");
            if (oList.size() % 2 == 1) {
                mainSubSQL = sql.substring(0, oPos);
                orderBySubSQL = sql.substring(oPos);
                break;
            }
        }
        if (mainSubSQL == null) {
            mainSubSQL = sql;
        }
        values = context.toValues().toArray();
    }

    public Context limit(int start, int size) {
        Context c = new Context(context);
        String orderBy;
        if (orderBySubSQL == null) {
            // row_number() needs an ordering clause even when the query has none, so a constant
            // one is supplied.
            orderBy = "order by (select 1)";
        } else {
            orderBy = orderBySubSQL;
        }
        c.append("with QUERY as ( select top 100 percent _tmp1.*, row_number() over (");
        // Table qualifiers are stripped, e.g. ORDER BY a.name DESC becomes ORDER BY name DESC,
        // because the outer query only sees the _tmp1 columns.
        c.append(orderBy.replaceAll("[A-Za-z0-9_]+\\.", ""));
        c.append(") as _ROW_NUMBER from ( ");
        c.append(mainSubSQL);
        c.append(" ) _tmp1 ) select * from QUERY where _ROW_NUMBER > ?");
        c.append(" and _ROW_NUMBER <= ?");
        c.append(" order by _ROW_NUMBER");
        // Added in placeholder order, lower bound start and upper bound start + size, so start 20
        // and size 10 keep row numbers 21 through 30.
        c.addParameters(start);
        c.addParameters(start + size);
        return c;
    }

    public int total() {
        PreparedStatement statement = null;
        ResultSet resultset = null;
        int totalCount = -1;
        try {
            String countSQL = "select count(*) from (" + mainSubSQL + ") t";
            DBFactory.printSQL(countSQL, values, MSSQLDBLimiter.class);
            statement = context.getDBSource().getConnection()
                .prepareStatement(countSQL);
            SqlFactory.setFieldValue(statement, 1, values);
            resultset = statement.executeQuery();
            if (resultset.next()) {
                // Stays -1 if no row comes back.
                totalCount = resultset.getBigDecimal(1).intValue();
            }
        } catch (SQLException e) {
            throw new TWException(e);
        } finally {
            CloseUtils.close(resultset);
            CloseUtils.close(statement);
        }
        return totalCount;
    }
}
