/*
 * Builds the WHERE part of a query by appending text and bound values to a shared Context,
 * returning itself so calls chain. Each condition method writes its SQL with ? placeholders and
 * passes the values to the context in the same order. Connectors and parentheses come only from
 * the explicit and, or, andLeft, orLeft and endRight calls. From here the chain either executes
 * directly, moves on to orderBy, or pages through limit; the last two clear the context's where
 * flag first.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import tw.jalvelio.reindeer.web.Page;
import tw.ixvito.hlike.utils.Strings;

/**
 * <p>將查詢的SQL透過BETWEEN . IN .... 等SQL特徵取得資料庫資料.</p>
 */
public class Where implements TerminalExpression {

    private Context context;

    public Where(Context context) {
        this.context = context;
        // Marks the context as having a WHERE part; orderBy and limit clear the mark again.
        this.context.setWhere(true);
    }

    public Where(Context context, WhereConds conds) {
        // Leaves the where flag untouched and takes both the text and the values from conds,
        // adding the values in their order after any the context already holds.
        this.context = context;
        this.context.append(conds.toSql());
        for(Object obj : conds.toValues()) {
            this.context.addParameters(obj);
        }
    }

    public Where and() {
        // Conditions are appended back to back, so the caller must put and() or or() between two
        // of them; eq(a, 1).eq(b, 2) alone yields no connector.
        context.append("AND");
        return this;
    }

    public Where andLeft() {
        // Each andLeft or orLeft needs a matching endRight later in the chain.
        context.append("AND (");
        return this;
    }

    public Where or() {
        context.append("OR");
        return this;
    }

    public Where orLeft() {
        context.append("OR (");
        return this;
    }

    public Where endRight() {
        context.append(")");
        return this;
    }

    public OrderBy orderBy() {
        // A WHERE that got no condition is not written before ORDER BY.
        context.setWhere(false);
        return new OrderBy(context);
    }

    public Where between(String columnName, Object start, Object end) {
        // Each missing bound drops one side: (x, null, 5) gives x <= ?, (x, 3, null) gives x >= ?,
        // and both null adds nothing.
        if (start == null) {
            if (end == null) {
                return this;
            }
            addContext(columnName + " <= ?", end);
        } else if (end == null) {
            addContext(columnName + " >= ?", start);
        } else {
            addContext(columnName + " BETWEEN ? AND ?", start, end);
        }
        return this;
    }

    /**
     * A null bound turns it into a one-sided comparison outside the range: above the end, or
     * below the start. With both null, nothing is added.
     */
    public Where notBetween(String columnName, Object start, Object end) {
        if (start == null) {
            if (end == null) {
                return this;
            }
            addContext(columnName + " > ?", end);
        } else if (end == null) {
            addContext(columnName + " < ?", start);
        } else {
            addContext(columnName + " NOT BETWEEN ? AND ?", start, end);
        }
        return this;
    }

    public Where eq(String columnName, Object value) {
        // value's static type is Object, so a null still arrives as a one-element array and the
        // condition is written with a null parameter; isNull is the way to test for NULL.
        addContext(columnName + " = ?", value);
        return this;
    }

    public Where notEq(String columnName, Object value) {
        addContext(columnName + " <> ?", value);
        return this;
    }

    public Where gte(String columnName, Object value) {
        addContext(columnName + " >= ?", value);
        return this;
    }

    public Where gt(String columnName, Object value) {
        addContext(columnName + " > ?", value);
        return this;
    }

    public Where lte(String columnName, Object value) {
        addContext(columnName + " <= ?", value);
        return this;
    }

    public Where lt(String columnName, Object value) {
        addContext(columnName + " < ?", value);
        return this;
    }

    public Where in(String columnName, Object[] values) {
        String in = "";
        // A blank column, or a null or empty array, adds nothing, so no IN () is ever written.
        if (Strings.isBlank(columnName)) {
            return this;
        }
        if (ArrayUtils.isEmpty(values)) {
            return this;
        }
        if (values.length > 0) {
            // one placeholder per value; the values are bound as parameters
            for (int i = 0; i < values.length; i++) {
                in += ",";
                in += "?";
            }
            in = in.replaceFirst(",", "(");
            in += ")";
        } else {
            in = "()";
        }
        // For 3 values the loop builds ",?,?,?" and replaceFirst turns it into "(?,?,?)"; the
        // array itself becomes the varargs parameter, binding one element per placeholder.
        addContext(columnName + " IN " + in, values);
        return this;
    }

    public Where notIn(String columnName, Object[] values) {
        String in = "";
        if (Strings.isBlank(columnName)) {
            return this;
        }
        if (ArrayUtils.isEmpty(values)) {
            return this;
        }
        if (values.length > 0) {
            // one placeholder per value; the values are bound as parameters
            for (int i = 0; i < values.length; i++) {
                in += ",";
                in += "?";
            }
            in = in.replaceFirst(",", "(");
            in += ")";
        } else {
            in = "()";
        }
        // Same placeholder list as in(), with the array elements bound in order.
        addContext(columnName + " NOT IN " + in, values);
        return this;
    }

    public Where isNull(String columnName) {
        // There is no value to bind, so the one-argument addContext appends the text directly.
        addContext(columnName + " IS NULL");
        return this;
    }

    public Where isNotNull(String columnName) {
        addContext(columnName + " IS NOT NULL");
        return this;
    }

    public Where like(String columnName, String value) {
        addContext(columnName + " LIKE ?", value);
        return this;
    }

    public Where notLike(String columnName, String value) {
        addContext(columnName + " NOT LIKE ?", value);
        return this;
    }

    private void addContext(Object condition) {
        context.append(String.valueOf(condition));
    }

    private void addContext(Object condition, Object... parameters) {
        // A condition is written only when it has at least one parameter, and its values are added
        // before its text.
        if (ArrayUtils.isNotEmpty(parameters)) {
            context.addParameters(parameters);
            addContext(condition);
        }
    }

    public Limit limit(Page page) {
        // Nor before the paging clause.
        context.setWhere(false);
        // Constructing the Limit runs the count query at once, before any page is fetched.
        return new Limit(context, page);
    }

    public <E> List<E> list(RowMapper<E> rowMapper) throws SQLException {
        return context.list(rowMapper);
    }

    public <E> List<E> list(Class<E> clazz) {
        return context.list(clazz);
    }

    public <E> E single(RowMapper<E> rowMapper) throws SQLException {
        return context.single(rowMapper);
    }

    public <E> E single(Class<E> clazz) {
        return context.single(clazz);
    }

    public String toSql() {
        return context.toSql();
    }

    public List<Object> toValues() {
        return context.toValues();
    }
}
