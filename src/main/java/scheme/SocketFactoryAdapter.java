/*
 * Stores the given SocketFactory so a Scheme can hold it as a SocketFactoryBase; adds no behavior.
 */
package scheme;

/**
 * Wraps a {@link SocketFactory} so that a {@link Scheme} can hold it as a {@link SocketFactoryBase}.
 */
class SocketFactoryAdapter implements SocketFactoryBase {

    /**
     * The factory to adapt.
     */
    private final SocketFactory factory;

    SocketFactoryAdapter(final SocketFactory factory) {
        super();
        this.factory = factory;
    }

}
