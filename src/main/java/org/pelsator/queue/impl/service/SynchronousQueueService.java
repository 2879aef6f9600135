/*
 * Backs each newly requested queue name with a SynchronousQueue given that name, which
 * QueueService then caches.
 */
package org.pelsator.queue.impl.service;

import java.io.Serializable;

import org.pelsator.queue.Queue;
import org.pelsator.queue.QueueService;
import org.pelsator.queue.impl.queue.SynchronousQueue;

public class SynchronousQueueService<MODEL extends Serializable> extends QueueService<MODEL> {

  @Override
  protected Queue<MODEL> doAddQueue(String name, int maxSize) {
    SynchronousQueue<MODEL> queue = new SynchronousQueue<>();
    queue.setName(name);
    return queue;
  }
}
