/*
 * Tree node with parent access, a child iterator and a leaf test.
 */
package org.pelsator.jorm.domain;

import java.util.Iterator;

public interface ITree<T>{
	ITree<T> getParent();
	Iterator<ITree<T>> children();
	boolean isLeaf();

}
