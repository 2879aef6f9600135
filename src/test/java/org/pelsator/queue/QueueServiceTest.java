/*
 * Checks two queue services. LikedListQueueService keeps one FIFO queue per name and returns the
 * existing queue when a name is added again. SynchronousQueueService hands each item straight from
 * a producer thread to a poller. With nullMode set, addQueue yields a NullQueue that accepts and
 * returns nothing.
 */
package org.pelsator.queue;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.pelsator.queue.impl.service.LikedListQueueService;
import org.pelsator.queue.impl.service.SynchronousQueueService;

public class QueueServiceTest {

    @Test
    public void linkedListQueuePerNameInOrder() {
        LikedListQueueService<String> service = new LikedListQueueService<>();
        service.init();
        // Adding the default queue's name returns the queue init() created rather than a new one.
        assertSame(service.getDefaultQueue(), service.addQueue(service.defaultQueueName));
        Queue<String> a = service.addQueue("a");
        assertEquals("a", a.getName());
        assertSame(a, service.addQueue("a"));
        assertSame(a, service.getQueue("a"));
        assertNotSame(a, service.addQueue("b"));
        a.offer("1");
        a.offer("2");
        assertEquals("1", a.poll());
        assertEquals("2", a.poll());
        // Polling an empty queue returns null instead of blocking.
        assertNull(a.poll());
    }

    @Test
    public void synchronousHandOver() throws Exception {
        SynchronousQueueService<String> service = new SynchronousQueueService<>();
        Queue<String> q = service.addQueue("s");
        assertEquals("s", q.getName());
        AtomicBoolean offered = new AtomicBoolean();
        // A synchronous offer waits for a taker, so it must run on another thread while this
        // thread polls.
        Thread producer = new Thread(() -> offered.set(q.offer("x")));
        producer.start();
        assertEquals("x", q.poll());
        // The 5 s limit keeps a stuck producer from hanging the test; offered then shows the offer
        // returned true.
        producer.join(5000);
        assertTrue(offered.get());
        // an interrupted poll gives up with null and keeps the interrupt
        Thread.currentThread().interrupt();
        assertNull(q.poll());
        // Thread.interrupted() also clears the flag, so later tests on this thread do not start
        // interrupted.
        assertTrue(Thread.interrupted());
    }

    @Test
    public void nullMode() {
        LikedListQueueService<String> service = new LikedListQueueService<>();
        // Set before addQueue and without init(), so the service hands out a NullQueue.
        service.nullMode = true;
        Queue<String> q = service.addQueue("n");
        assertTrue(q instanceof NullQueue);
        assertFalse(q.offer("x"));
        assertNull(q.poll());
        assertFalse(q.iterator().hasNext());
    }
}
