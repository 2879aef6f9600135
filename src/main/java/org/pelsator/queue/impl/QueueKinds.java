/*
 * Builds one instance of several JDK queue kinds in turn, each replacing the last, as a catalogue;
 * nothing is kept or returned.
 */
package org.pelsator.queue.impl;

import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;

public class QueueKinds<MODEL> {

  void kinds() {
    // Unbounded, accepts null elements, not thread-safe.
    Queue<MODEL> queue = new LinkedList();
    queue = new ArrayDeque(); // 基于动态循环数组的double-ended queue（双端对列）
    // The 1 is only an initial capacity; the queue grows as needed.
    queue = new PriorityQueue(1); // 优先级队列
    // Here the 1 is a fixed capacity.
    queue = new ArrayBlockingQueue(1); // 基于循环数组的blocking queue（有界的阻塞队列）
    queue = new ConcurrentLinkedQueue(); // 线程安全的队列要求无阻塞、并发安全性。实现算法无锁
    queue = new SynchronousQueue(); // 不存储元素，take和put直接交互。
  }
}
