/*
 * Standard Java queue that also carries a name, used as its registry key.
 */
package org.pelsator.queue;

import java.io.Serializable;

public interface Queue<MODEL extends Serializable> extends java.util.Queue<MODEL> {

  public String getName();

}
