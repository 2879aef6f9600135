package org.pelsator.queue.impl.queue;

import static org.junit.Assert.*;

import java.net.ServerSocket;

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
        try (ServerSocket socket = new ServerSocket(0)) {
            url = "tcp://127.0.0.1:" + socket.getLocalPort();
        }
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(url);
        broker.start();
        ActiveMQQueue<String> queue = new ActiveMQQueue<>();
        queue.setName("amq_test");
        queue.setBrokerUrl(url);
        try {
            assertTrue(queue.offer("hello"));
            Connection connection = new ActiveMQConnectionFactory(url).createConnection();
            try {
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                ObjectMessage message = (ObjectMessage) session.createConsumer(session.createQueue("amq_test")).receive(5000);
                assertEquals("hello", message.getObject());
            } finally {
                connection.close();
            }
        } finally {
            broker.stop();
            broker.waitUntilStopped();
        }
        assertFalse(queue.offer("lost"));
    }
}
