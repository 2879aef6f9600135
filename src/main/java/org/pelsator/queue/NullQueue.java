/*
 * An always-empty queue: offer rejects each element, poll and peek return null, and iteration
 * yields nothing; QueueService hands it out in null mode.
 */
package org.pelsator.queue;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;

public class NullQueue<MODEL extends Serializable> extends AbstractQueue<MODEL> {

  @Override
  public Iterator<MODEL> iterator() {
    return Collections.emptyIterator();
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
