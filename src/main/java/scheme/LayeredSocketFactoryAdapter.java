package scheme;

/**
 * Wraps a {@link LayeredSocketFactory} so that a {@link Scheme}
 * can treat it as a layered socket factory.
 */

class LayeredSocketFactoryAdapter implements LayeredSocketFactoryMarker {

    /**
     * The factory to adapt.
     */
    private final LayeredSocketFactory layeredFactory;


    /**
     * Creates a new adapter.
     *
     * @param factory the factory to adapt
     */
    LayeredSocketFactoryAdapter(final LayeredSocketFactory factory) {
        // Implementing the marker lets Scheme keep this adapter as is, report the scheme layered,
        // and skip rewrapping.
        super();
        this.layeredFactory = factory;
    } // constructor

}
