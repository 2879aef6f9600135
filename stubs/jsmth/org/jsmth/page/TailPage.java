/*
 * Stand-in for org.jsmth.page.TailPage, of another library that no registry serves: a page that
 * also knows the total count of items, so the last page can be reached.
 */
package org.jsmth.page;

import java.util.List;

public abstract class TailPage<T> extends Page<T> {
	private final int totalCount;

	protected TailPage(int pageNumber, int pageSize, int totalCount, List<T> items) {
		super(pageNumber, pageSize, items);
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
