/*
 * Paging per database: init keeps the unlimited query, limit returns the paged one, and total
 * counts all its rows.
 */
package tw.ixvito.sqlbuilder.select;

/**
 * <p>依資料庫加上分頁語法.</p>
 */
interface Limiter {
	/**
	 * Keeps the query as built so far, for the count.
	 */
	void init(Context context);

	/**
	 * The query limited to size rows after start rows.
	 */
	Context limit(int start, int size);

	int total();
}
