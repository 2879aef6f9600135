/*
 * Wraps a LinkedList as a named queue with an optional size cap enforced on offer.
 */
package org.pelsator.queue.impl.queue;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.pelsator.queue.AbstractQueue;

/**
 * 基于 LinkedList 的队列(非线程安全)
 */
public class LinkedListQueue<MODEL extends Serializable> extends AbstractQueue<MODEL> {

  private final LinkedList<MODEL> list = new LinkedList<>();

  /**
   * The default is effectively unbounded until setMaxSize is called.
   */
  private int maxSize = Integer.MAX_VALUE;

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  @Override
  public Iterator<MODEL> iterator() {
    return list.iterator();
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public boolean offer(MODEL model) {
    // When full, returns false without adding. With maxSize 2 and two elements queued, a third
    // offer fails and the inherited add throws IllegalStateException.
    return list.size() < maxSize && list.offer(model);
  }

  @Override
  public MODEL poll() {
    // Returns null when empty.
    return list.poll();
  }

  @Override
  public MODEL peek() {
    return list.peek();
  }
}
