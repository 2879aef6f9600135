/*
 * Adds a settable name to java.util.AbstractQueue, whose add, remove and element are built on the
 * subclass's offer, poll and peek.
 */
package org.pelsator.queue;

import java.io.Serializable;

/**
 * 有名字的队列的基类
 */
public abstract class AbstractQueue<MODEL extends Serializable> extends java.util.AbstractQueue<MODEL> implements Queue<MODEL> {

  protected String name;

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
