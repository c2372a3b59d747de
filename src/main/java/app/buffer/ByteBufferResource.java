package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import q1.e_2;

/**
 * Wraps a {@link ByteBuffer} and hands it out rewound to position 0.
 */
public class ByteBufferResource implements e_2 {

    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer a() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void b() {
        // Do nothing.
    }

    /**
     * Factory for producing {@link ByteBufferResource}.
     */
    public static class Factory implements e_2.a_2 {
        @Override
        public e_2 b(Object data) {
            // Data must be a ByteBuffer, or this throws ClassCastException.
            return wrapBuffer((ByteBuffer) data);
        }

        @Override
        public Class a() {
            return ByteBuffer.class;
        }

        public e_2 wrapBuffer(ByteBuffer buffer) {
            return new ByteBufferResource(buffer);
        }
    }
}
