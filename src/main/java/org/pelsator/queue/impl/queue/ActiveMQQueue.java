/*
 * Sends elements to a JMS queue on an ActiveMQ broker, while size, iteration, poll and peek report
 * an empty queue. The destination is named by getName(), and setBrokerUrl must be called before
 * offer. Each offer opens its own connection and closes it before returning.
 */
package org.pelsator.queue.impl.queue;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.pelsator.queue.AbstractQueue;

public class ActiveMQQueue<MODEL extends Serializable> extends AbstractQueue<MODEL> {

  String brokerUrl;

  Connection connection;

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
    // A failed connect makes offer return false instead of throwing.
    Connection connection = getConnect();
    if (connection == null) {
      return false;
    }
    Session session = null;
    try {
      // In a transacted session the message reaches the broker only at commit, and JMS ignores the
      // acknowledge mode.
      session = connection.createSession(true, Session.AUTO_ACKNOWLEDGE);
      Queue destination = session.createQueue(getName());
      MessageProducer producer = session.createProducer(destination);
      producer.setDeliveryMode(DeliveryMode.PERSISTENT);
      // The element travels as a Java-serialized ObjectMessage, hence MODEL must be Serializable.
      ObjectMessage objectMessage = session.createObjectMessage(model);
      producer.send(objectMessage);
      session.commit();
      System.out.println("send text ok.");
      return true;
    } catch (JMSException e) {
      e.printStackTrace();
    } finally {
      try {
        // Runs on success and failure alike; closing the connection also closes its session and
        // producer.
        connection.close();
      } catch (JMSException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  Connection getConnect() {
    // Creates a new factory and connection per call; on failure any partly built connection is
    // closed and null returned.
    ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
    Connection connection = null;
    try {
      connection = connectionFactory.createConnection();
      connection.start();
      System.out.println("ActiveMQQueue start SUCCESS ");
    } catch (JMSException e) {
      System.out.println("ActiveMQQueue create Connection Fail " + e.getMessage());
      if (connection != null) {
        try {
          connection.close();
        } catch (JMSException ce) {
          ce.printStackTrace();
        }
      }
      return null;
    }
    return connection;
  }

  public void setBrokerUrl(String brokerUrl) {
    this.brokerUrl = brokerUrl;
  }

  void dd() throws JMSException {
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
