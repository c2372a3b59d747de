/*
 * Plain socket factory; each getSocketFactory call returns a new instance.
 */
package scheme;

public class PlainSocketFactory implements SocketFactory, SocketFactoryBase {

    public static PlainSocketFactory getSocketFactory() {
        return new PlainSocketFactory();
    }

}
