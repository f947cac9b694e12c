/*
 * One page of results as an ArrayList, with the total and paging numbers fixed at construction.
 * size() counts this page's rows and getTotalCount all matching rows, say 3 of 5.
 */
package tw.jalvelio.reindeer.web;

import java.util.ArrayList;

/**
 * 一頁的資料與總筆數
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private final int totalCount;
	private final int pageSize;
	private final int currentPage;

	public PageList(int totalCount, int pageSize, int currentPage) {
		this.totalCount = totalCount;
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}
}
