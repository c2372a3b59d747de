/*
 * Checks that ByteBufferRewinder's factory declares ByteBuffer as its data class and that its
 * rewinder returns the same buffer moved back to its start.
 */
package app.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

import org.junit.Test;

public class BufferResourceTest {

    @Test
    public void byteBufferRewinderRewinds() throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 2, 3});
        // Two reads leave position 2; after rewinding it is 0 and get returns the first byte, 1.
        buffer.get();
        buffer.get();
        ByteBufferRewinder.Factory factory = new ByteBufferRewinder.Factory();
        DataRewinder rewinder = factory.build(buffer);
        assertEquals(ByteBuffer.class, factory.getDataClass());
        assertSame(buffer, rewinder.rewindAndGet());
        assertEquals(0, buffer.position());
        assertEquals(1, buffer.get());
    }
}
