package tw.ixvito.sqlbuilder.select;

/**
 * <p>語法片段.</p>
 */
interface Expression {
}
