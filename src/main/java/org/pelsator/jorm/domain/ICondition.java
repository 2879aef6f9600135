/*
 * Empty marker interface, extended by the paging condition interface.
 */
package org.pelsator.jorm.domain;

public interface ICondition{
	
}
