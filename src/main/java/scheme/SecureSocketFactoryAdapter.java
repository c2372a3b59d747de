package scheme;

/**
 * An adapter from {@link SecureSocketFactory SecureSocketFactory}
 * to {@link SocketFactory SocketFactory} that is also marked
 * as a layered socket factory.
 */
class SecureSocketFactoryAdapter extends SocketFactoryAdapter
                                 implements LayeredSocketFactoryMarker
{

    /**
     * The factory to adapt.
     */
    private final SecureSocketFactory secureFactory;

    /**
     * Creates a new SocketFactory adapter.
     *
     * @param factory the factory to adapt
     */
    SecureSocketFactoryAdapter(final SecureSocketFactory factory) {
        // A SecureSocketFactory is also a SocketFactory, so the parent adapts the same object;
        // this field keeps its narrower type.
        super(factory);
        this.secureFactory =  factory;
    } // constructor

}  // class SecureSocketFactoryAdapter
