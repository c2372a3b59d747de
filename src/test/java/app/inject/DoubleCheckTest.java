/*
 * Tests DoubleCheck's scoped providers and lazies, and MapBuilder. A scoped provider or lazy calls
 * its delegate once and hands back that object afterwards, and wrapping an already scoped provider
 * returns it unchanged. A delegate whose own reentrant call yields a different object is an error.
 * MapBuilder must keep insertion order and produce a map that rejects writes.
 */
package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class DoubleCheckTest {

    @Test
    public void handsOutOneInstance() {
        AtomicInteger calls = new AtomicInteger();
        // Each delegate call bumps calls and returns a new array, so the same object from two gets
        // proves the result is cached.
        Provider<Object> scoped = DoubleCheck.provider(() -> new Object[] {calls.incrementAndGet()});
        assertSame(scoped.get(), scoped.get());
        assertSame(scoped, DoubleCheck.provider(scoped));
        dagger.Lazy<Object> lazy = DoubleCheck.lazy(() -> new Object[] {calls.incrementAndGet()});
        assertSame(lazy.get(), lazy.get());
        // Two calls in all: one for the provider and one for the lazy, not one per get.
        assertEquals(2, calls.get());
    }

    @Test
    public void recursiveCallReturningAnotherInstanceThrows() {
        AtomicInteger depth = new AtomicInteger();
        Provider<Object>[] self = new Provider[1];
        self[0] = DoubleCheck.provider(() -> {
            // The first call re-enters get through self[0]; the inner call returns one object and
            // the outer then returns another, which DoubleCheck must reject with
            // IllegalStateException.
            if (depth.getAndIncrement() == 0) self[0].get();
            return new Object();
        });
        assertThrows(IllegalStateException.class, () -> self[0].get());
    }

    @Test
    public void mapBuilderKeepsOrderAndIsReadOnly() {
        Map<String, Integer> map = MapBuilder.<String, Integer>newBuilder(2).put("b", 2).put("a", 1).build();
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(map.keySet().toArray()));
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 3));
    }
}
