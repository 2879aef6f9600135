/*
 * Condition interface that adds page number and page size accessors.
 */
package org.pelsator.jorm.domain;

public interface IPageConditon extends ICondition{
	public void setPageNumber(int pageNumber);
	public int getPageNumber();
	public void setPageSize(int pageSize);
	public int getPageSize();
}
