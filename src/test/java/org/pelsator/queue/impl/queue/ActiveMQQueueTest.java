/*
 * Starts an embedded broker on a free local port and sends through ActiveMQQueue.offer, once from
 * this thread and twenty times from a pool. A plain JMS consumer then reads the first message
 * back. After the broker stops, offer must return false and the queue's iterator must be empty.
 */
package org.pelsator.queue.impl.queue;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

public class ActiveMQQueueTest {

    @Test
    public void offerSendsToBroker() throws Exception {
        String url;
        // Port 0 asks the system for a free port, and the socket is closed so the broker can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            url = "tcp://127.0.0.1:" + socket.getLocalPort();
        }
        BrokerService broker = new BrokerService();
        // No persistence and no JMX, so the broker writes nothing to disk and registers no
        // management beans.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(url);
        broker.start();
        ActiveMQQueue<String> queue = new ActiveMQQueue<>();
        queue.setName("amq_test");
        queue.setBrokerUrl(url);
        try {
            assertTrue(queue.offer("hello"));
            // offers from several threads at once each send on a connection of their own
            ExecutorService pool = Executors.newFixedThreadPool(4);
            List<Future<Boolean>> sent = new ArrayList<>();
            // Twenty offers over four threads, so several sends overlap.
            for (int i = 0; i < 20; i++) {
                sent.add(pool.submit(() -> queue.offer("more")));
            }
            for (Future<Boolean> f : sent) {
                // get() waits for each task and rethrows any failure it hit, so every offer must
                // have returned true.
                assertTrue(f.get());
            }
            pool.shutdown();
            Connection connection = new ActiveMQConnectionFactory(url).createConnection();
            try {
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // Waits up to 5 s. A timeout gives null and fails the cast-and-compare. hello was
                // sent before the pool started, so it is first on the queue.
                ObjectMessage message = (ObjectMessage) session.createConsumer(session.createQueue("amq_test")).receive(5000);
                assertEquals("hello", message.getObject());
            } finally {
                connection.close();
            }
        } finally {
            broker.stop();
            // The wait ensures the broker has fully stopped before the next offer.
            broker.waitUntilStopped();
        }
        // With no broker, offer reports failure with false rather than throwing.
        assertFalse(queue.offer("lost"));
        assertFalse(queue.iterator().hasNext());
    }
}
