/*
 * Keeps a registry of named queues, creating each one once through the subclass hook doAddQueue
 * and caching it by name. After injection, init registers a default queue under the runtime class
 * name. In null mode addQueue returns a fresh NullQueue that is not cached, so getQueue returns
 * null for that name.
 */
package org.pelsator.queue;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

public abstract class QueueService<MODEL extends Serializable> {

  protected int maxSize = 1000000;

  protected boolean nullMode = false;

  protected Queue<MODEL> defaultQueue;

  protected String defaultQueueName = this.getClass().getName();

  protected ConcurrentHashMap<String, Queue<MODEL>> caches = new ConcurrentHashMap<>();


  @PostConstruct
  public void init() {
    defaultQueue = addQueue(defaultQueueName);
  }


  public Queue<MODEL> getDefaultQueue() {
    return this.defaultQueue;
  }

  public Queue<MODEL> getQueue(String name) {
    return caches.get(name);
  }

  /**
   * The first queue registered under a name wins; a later one with the same name is ignored.
   */
  public synchronized void addQueue(Queue<MODEL> queue) {
    if (!caches.containsKey(queue.getName())) {
      caches.put(queue.getName(), queue);
    }
  }

  public Queue<MODEL> addQueue(String name) {
    return addQueue(name, maxSize);
  }

  public synchronized Queue<MODEL> addQueue(String name, int maxSize) {
    if (nullMode) {
      return new NullQueue<>();
    }
    Queue ret = caches.get(name);
    if (ret == null) {
      ret = doAddQueue(name, maxSize);
      caches.put(name, ret);
    }
    return ret;
  }

  abstract protected Queue<MODEL> doAddQueue(String name, int maxSize);

}
