package scheme;

/**
 * The factory type Scheme's second constructor takes; it wraps it in a {@link SocketFactoryAdapter}.
 */
public interface SocketFactory {
}
