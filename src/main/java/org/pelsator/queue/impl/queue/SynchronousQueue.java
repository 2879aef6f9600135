/*
 * Exposes a JDK handoff queue through the named-queue interface, making offer and poll blocking
 * calls.
 */
package org.pelsator.queue.impl.queue;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;

import org.pelsator.queue.AbstractQueue;

/**
 * 基于 java.util.concurrent.SynchronousQueue 的队列: 不存储元素, offer(put)和poll(take)相互等待, 直接交接
 */
public class SynchronousQueue<MODEL extends Serializable> extends AbstractQueue<MODEL> {

  private final java.util.concurrent.SynchronousQueue<MODEL> queue = new java.util.concurrent.SynchronousQueue<>();

  @Override
  public Iterator<MODEL> iterator() {
    // Nothing is ever held, so iteration is always empty and size is always 0.
    return Collections.emptyIterator();
  }

  @Override
  public int size() {
    return 0;
  }

  /**
   * 等待另一线程取走, 被中断时返回 false
   */
  @Override
  public boolean offer(MODEL model) {
    try {
      queue.put(model);
      return true;
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers higher up still see the interruption.
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * 等待另一线程放入, 被中断时返回 null
   */
  @Override
  public MODEL poll() {
    try {
      return queue.take();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }

  @Override
  public MODEL peek() {
    // No element is ever held; the inherited element() therefore always throws
    // NoSuchElementException.
    return null;
  }
}
