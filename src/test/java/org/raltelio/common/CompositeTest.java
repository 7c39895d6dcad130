/*
 * Tests that Composite.create puts a delegate behind an instance of the given interface, that
 * delegate changes what later calls reach, and that a class which is not an interface is refused.
 */
package org.raltelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;

public class CompositeTest {

    /**
     * Primitive, array and varargs parameters, a checked exception and a default method.
     */
    public interface Shapes {

        int sum(int... values) throws IOException;

        default String[] pair(String[] values, long times) {
            return values;
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void delegatesToSwappableDelegate() throws Exception {
        IComposite<Callable> composite = Composite.create(Callable.class, () -> "a");
        assertEquals("a", composite.instance().call());
        // After the swap, calls through instance() return b in place of a.
        composite.delegate(() -> "b");
        assertEquals("b", composite.instance().call());
    }

    @Test
    public void delegatesEveryKindOfMethod() throws Exception {
        // The lambda implements only sum, so 2 + 3 gives 5 and pair runs the default method.
        Shapes composite = Composite.create(Shapes.class, (Shapes) values -> values[0] + values[1]).instance();
        assertEquals(5, composite.sum(2, 3));
        String[] values = {"x"};
        // assertSame requires the very array passed in to come back through the composite.
        assertSame(values, composite.pair(values, 7));
    }

    @Test
    public void rejectsClassThatIsNotInterface() {
        assertThrows(IllegalArgumentException.class, () -> Composite.create(Object.class, new Object()));
    }
}
