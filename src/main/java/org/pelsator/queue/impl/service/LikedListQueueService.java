/*
 * Backs each newly requested queue name with a LinkedListQueue given that name and maxSize, which
 * QueueService then caches.
 */
package org.pelsator.queue.impl.service;

import java.io.Serializable;

import org.pelsator.queue.Queue;
import org.pelsator.queue.QueueService;
import org.pelsator.queue.impl.queue.LinkedListQueue;

public class LikedListQueueService<MODEL extends Serializable> extends QueueService<MODEL> {

  @Override
  protected Queue<MODEL> doAddQueue(String name, int maxSize) {
    LinkedListQueue<MODEL> queue = new LinkedListQueue<>();
    // TODO 线程安全
    queue.setName(name);
    queue.setMaxSize(maxSize);
    return queue;
  }
}
