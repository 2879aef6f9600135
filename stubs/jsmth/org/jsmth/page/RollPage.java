/*
 * Stand-in for org.jsmth.page.RollPage, of another library that no registry serves: a page read
 * without a total count.
 */
package org.jsmth.page;

import java.util.List;

public class RollPage<T> extends Page<T> {
	public RollPage(int pageNumber, int pageSize, List<T> items) {
		super(pageNumber, pageSize, items);
	}
}
