/*
 * Collects reusable WHERE conditions with no database behind them. get() builds it on a Context
 * without a DBSource, and the chained methods append condition text and bound values just as Where
 * does. The result is read through toSql and toValues, and Where(Context, WhereConds) copies both
 * into a live query. orderByColumn adds an ordering term to the same text.
 */
package tw.ixvito.sqlbuilder.select;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import tw.ixvito.db.source.DBSource;
import tw.ixvito.hlike.utils.Strings;

/**
 * <p>透過BETWEEN . IN .... 等SQL特徵組成查詢條件.</p>
 *
 */
public class WhereConds {

    /**
     * Belongs to this object alone; each get() call makes a new one.
     */
    private Context context;

    private WhereConds(Context context) {
        this.context = context;
        // Marks the context as having a WHERE part, as Where's one-argument constructor does.
        this.context.setWhere(true);
    }

    public static WhereConds get() {
        // The typed null selects the Context(DBSource) constructor; a bare null would be ambiguous
        // with Context(Context).
        DBSource source = null;
        return new WhereConds(new Context(source));
    }

    public WhereConds and() {
        // Connectors are never added automatically: call and() or or() between conditions, and
        // close each andLeft or orLeft with endRight.
        context.append("AND");
        return this;
    }

    public WhereConds andLeft() {
        context.append("AND (");
        return this;
    }

    public WhereConds or() {
        context.append("OR");
        return this;
    }

    public WhereConds orLeft() {
        context.append("OR (");
        return this;
    }

    public WhereConds endRight() {
        context.append(")");
        return this;
    }

    /**
     * <p>排序 field ASC</p>
     */
    public WhereConds orderByColumn(String column) {
        // Writes the column followed by ASC, e.g. orderByColumn("name") appends name ASC.
        return orderByColumn(column, OrderByType.ASC);
    }

    public WhereConds orderByColumn(String column, OrderByType type) {
        // A null type falls back to ASC, and the type is written through its string form; neither
        // the ORDER BY keyword nor a separating comma is added here.
        if (type == null) {
            return orderByColumn(column);
        }
        context.append(column + " " + type);
        return this;
    }

    public WhereConds between(String columnName, Object start, Object end) {
        // One missing bound gives a one-sided test: (x, null, 5) gives x <= ?, (x, 3, null) gives
        // x >= ?, and with both null nothing is added.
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
    public WhereConds notBetween(String columnName, Object start, Object end) {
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

    public WhereConds eq(String columnName, Object value) {
        // A null value is still bound, since it arrives as a one-element array; isNull writes the
        // NULL test instead.
        addContext(columnName + " = ?", value);
        return this;
    }

    public WhereConds notEq(String columnName, Object value) {
        addContext(columnName + " <> ?", value);
        return this;
    }

    public WhereConds gte(String columnName, Object value) {
        addContext(columnName + " >= ?", value);
        return this;
    }

    public WhereConds gt(String columnName, Object value) {
        addContext(columnName + " > ?", value);
        return this;
    }

    public WhereConds lte(String columnName, Object value) {
        addContext(columnName + " <= ?", value);
        return this;
    }

    public WhereConds lt(String columnName, Object value) {
        addContext(columnName + " < ?", value);
        return this;
    }

    public WhereConds in(String columnName, Object[] values) {
        String in = "";
        // Nothing is added for a blank column, or for a null or empty array.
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
        // Two values give "(?,?)"; the array is passed as the varargs parameter itself, so each
        // element binds to one placeholder in order.
        addContext(columnName + " IN " + in, values);
        return this;
    }

    public WhereConds notIn(String columnName, Object[] values) {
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
        // Same placeholders as in(), with the elements bound in order.
        addContext(columnName + " NOT IN " + in, values);
        return this;
    }

    public WhereConds isNull(String columnName) {
        addContext(columnName + " IS NULL");
        return this;
    }

    public WhereConds isNotNull(String columnName) {
        addContext(columnName + " IS NOT NULL");
        return this;
    }

    public WhereConds like(String columnName, String value) {
        addContext(columnName + " LIKE ?", value);
        return this;
    }

    public WhereConds notLike(String columnName, String value) {
        addContext(columnName + " NOT LIKE ?", value);
        return this;
    }

    private void addContext(Object condition) {
        context.append(String.valueOf(condition));
    }

    private void addContext(Object condition, Object... parameters) {
        // Parameters are added before the text, and a call with no parameters writes nothing.
        if (ArrayUtils.isNotEmpty(parameters)) {
            context.addParameters(parameters);
            addContext(condition);
        }
    }

    /**
     * @see Context#toSql()
     */
    public String toSql() {
        // Read together with toValues by Where(Context, WhereConds); the order of the values
        // matches the placeholders in this text.
        return context.toSql();
    }

    /**
     * @see Context#toValues()
     */
    public List<Object> toValues() {
        return context.toValues();
    }
}
