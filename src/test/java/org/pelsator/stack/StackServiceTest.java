/*
 * Checks that StackService returns the same Stack for a name added again, including the default
 * one, and a NullStack when nullMode is set.
 */
package org.pelsator.stack;

import static org.junit.Assert.*;

import java.util.Stack;

import org.junit.Test;

public class StackServiceTest {

    @Test
    public void stackPerName() {
        StackService<String> service = new StackService<>();
        service.init();
        assertSame(service.getDefaultStack(), service.addStack(service.defaultStackName));
        Stack<String> a = service.addStack("a");
        assertSame(a, service.addStack("a"));
        assertSame(a, service.getStack("a"));
        assertNotSame(a, service.addStack("b"));
    }

    @Test
    public void nullMode() {
        StackService<String> service = new StackService<>();
        // Set before addStack and without init(), so the service hands out a NullStack.
        service.nullMode = true;
        assertTrue(service.addStack("n") instanceof NullStack);
    }
}
