package scheme;

/**
 * The factory type a {@link Scheme} holds, whichever constructor built it.
 */
public interface SocketFactoryBase {
}
