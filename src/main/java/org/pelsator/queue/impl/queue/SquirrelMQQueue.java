/*
 * A queue that holds nothing: size is zero, offer rejects each element, poll and peek give null,
 * and iterator() returns null.
 */
package org.pelsator.queue.impl.queue;

import java.io.Serializable;
import java.util.Iterator;

import org.pelsator.queue.AbstractQueue;

public class SquirrelMQQueue<MODEL extends Serializable> extends AbstractQueue<MODEL> {

  @Override
  public Iterator<MODEL> iterator() {
    return null;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public boolean offer(MODEL model) {
    return false;
  }

  @Override
  public MODEL poll() {
    return null;
  }

  @Override
  public MODEL peek() {
    return null;
  }
}
