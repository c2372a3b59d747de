package scheme;

/**
 * Marks a factory as layered; Scheme keeps a factory of this type as it is.
 */
public interface LayeredSocketFactoryMarker extends SocketFactoryBase {
}
