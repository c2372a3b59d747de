/*
 * Marks socket factories that a Scheme treats as layered, wrapping them in an adapter.
 */
package scheme;

public interface LayeredSocketFactory extends SocketFactoryBase {
}
