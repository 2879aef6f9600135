/*
 * Stand-in for org.jsmth.page.CommonPage, of another library that no registry serves: the
 * TailPage that the project builds.
 */
package org.jsmth.page;

import java.util.List;

public class CommonPage<T> extends TailPage<T> {
	public CommonPage(int pageNumber, int pageSize, int totalCount, List<T> items) {
		super(pageNumber, pageSize, totalCount, items);
	}
}
