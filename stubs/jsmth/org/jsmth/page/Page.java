/*
 * Stand-in for org.jsmth.page.Page, of another library that no registry serves: one page of items
 * with its number, counted from 1, and its size.
 */
package org.jsmth.page;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {
	private final int pageNumber;
	private final int pageSize;
	private final List<T> items;

	public Page(int pageNumber, int pageSize, List<T> items) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.items = items;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<T> getItems() {
		return items;
	}
}
