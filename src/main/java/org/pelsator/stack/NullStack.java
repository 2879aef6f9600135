package org.pelsator.stack;

import java.util.Stack;

// Placeholder stack handed out by StackService in null mode.
public class NullStack<MODEL> extends Stack<MODEL> {
}
