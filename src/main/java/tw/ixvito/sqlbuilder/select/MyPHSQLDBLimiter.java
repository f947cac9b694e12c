/*
 * Pages a query with LIMIT and OFFSET. init records the query without its top-level ORDER BY,
 * found the same way as in the SQL Server limiter, together with its values for the count in
 * total(). limit() then appends the clauses to that same context and returns it.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

import tw.ixvito.db.SQLCountHelper;
import tw.ixvito.exception.TWException;
import tw.tool.helper.StringHelper;

/**
 * <p>MySQL limit.</p>
 *
 */
class MyPHSQLDBLimiter implements Limiter {

    private Context context;

    private String mainSubSQL = null;

    private Object[] values = null;

    public void init(Context context) {
        this.context = context;
        String sql = context.toSql();

        for(int oPos = sql.indexOf("ORDER BY"); oPos >= 0; oPos = sql.indexOf("ORDER BY", oPos + 1)) {
            String oStr = sql.substring(oPos);
            List<String> oList = StringHelper.split(oStr, "'");

            if (oList.size() % 2 == 1) {
                mainSubSQL = sql.substring(0, oPos);
                break;
            }
        }

        if (mainSubSQL == null) {
            mainSubSQL = sql;
        }
        values = context.toValues().toArray();
    }

    public Context limit(int start, int size) {
        // size is bound before start because the LIMIT placeholder comes before the OFFSET one.
        context.append("LIMIT ?");
        context.addParameters(size);

        context.append("OFFSET ?");
        context.addParameters(start);

        return context;
    }

    public int total() {
        try {
            // Counts over the query with its ORDER BY removed, using the values captured in init.
            return SQLCountHelper.getCount(context.getDBSource().getConnection(), mainSubSQL, values);
        } catch (SQLException e) {
            throw new TWException(e);
        }
    }
}
