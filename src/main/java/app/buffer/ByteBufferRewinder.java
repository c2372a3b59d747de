/*
 * Lets Glide read the same ByteBuffer more than once. Each rewindAndGet resets the position to 0
 * and returns the wrapped buffer itself, and the Factory builds one rewinder per buffer.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

/**
 * Wraps a {@link ByteBuffer} and hands it out rewound to position 0.
 */
public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {

    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Only the position is reset; the limit and contents are left untouched, and the same instance
     * is returned every time.
     */
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Nothing is released, so the buffer stays usable by whoever holds it.
     */
    @Override
    public void cleanup() {
        // Do nothing.
    }

    /**
     * Factory for producing {@link ByteBufferRewinder}.
     */
    public static class Factory implements DataRewinder.Factory {
        @Override
        public DataRewinder build(Object data) {
            // Data must be a ByteBuffer, or this throws ClassCastException.
            return wrapBuffer((ByteBuffer) data);
        }

        @Override
        public Class getDataClass() {
            // Tells Glide which data type this factory handles.
            return ByteBuffer.class;
        }

        public DataRewinder wrapBuffer(ByteBuffer buffer) {
            return new ByteBufferRewinder(buffer);
        }
    }
}
