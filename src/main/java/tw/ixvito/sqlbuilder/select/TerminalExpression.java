/*
 * Declares the executing calls shared by Where and Limit: a list or a single result, mapped by a
 * RowMapper or onto a class.
 */
package tw.ixvito.sqlbuilder.select;

import java.sql.SQLException;
import java.util.List;

/**
 * <p>將TerminalExpression 與 Expression分開.</p>
 */
interface TerminalExpression extends Expression {
    public <E> List<E> list(RowMapper<E> rowMapper) throws SQLException;
    public <E> List<E> list(Class<E> clazz);
    public <E> E single(RowMapper<E> rowMapper) throws SQLException;
    public <E> E single(Class<E> clazz);
}
