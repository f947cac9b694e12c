/*
 * Immutable page request: a 1-based page number and a page size, from which the row offset
 * follows.
 */
package tw.jalvelio.reindeer.web;

/**
 * 分頁資訊，頁碼從1起算
 */
public class Page {

	private final int currentPage;
	private final int pageSize;

	public Page(int currentPage, int pageSize) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The rows before this page: page 2 of size 10 starts after 10 rows.
	 */
	public int getStartIndex() {
		// Page 1 of any size starts at 0.
		return (currentPage - 1) * pageSize;
	}
}
