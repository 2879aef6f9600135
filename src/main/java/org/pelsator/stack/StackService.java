/*
 * Keeps a registry of named java.util.Stack instances, creating a plain Stack on the first request
 * for a name. After injection, init registers a default stack under the runtime class name. In
 * null mode a fresh, uncached NullStack is returned.
 */
package org.pelsator.stack;

import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

public class StackService<MODEL> {

  protected boolean nullMode = false;

  protected Stack<MODEL> defaultStack;

  protected String defaultStackName = this.getClass().getName();

  protected ConcurrentHashMap<String, Stack<MODEL>> caches = new ConcurrentHashMap<>();


  @PostConstruct
  public void init() {
    defaultStack = addStack(defaultStackName);
  }


  public Stack<MODEL> getDefaultStack() {
    return this.defaultStack;
  }

  public Stack<MODEL> getStack(String name) {
    return caches.get(name);
  }

  /**
   * The first stack registered under a name wins; later ones are ignored.
   */
  public synchronized void addStack(String name, Stack<MODEL> stack) {
    if (!caches.containsKey(name)) {
      caches.put(name, stack);
    }
  }

  public synchronized Stack<MODEL> addStack(String name) {
    if (nullMode) {
      return new NullStack<>();
    }
    Stack ret = caches.get(name);
    if (ret == null) {
      ret = new Stack<MODEL>();
      caches.put(name, ret);
    }
    return ret;
  }

}
