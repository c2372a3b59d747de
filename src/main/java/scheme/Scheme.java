/*
 * Describes a connection scheme by its lowercased name, default port and socket factory, and
 * records whether that factory is layered. Two constructors accept either a general factory or a
 * plain SocketFactory. Some factories are wrapped in adapters that carry the layered marker.
 * Equality and hashing use the name, the port and the layered flag, but not the factory.
 */
package scheme;

import java.util.Locale;

import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

public final class Scheme {
    private final String schemeName;
    private final SocketFactoryBase socketFactory;
    private final int port;
    private final boolean layered;
    private String cachedToString;

    /**
     * Creates a new scheme.
     *
     * @param schemeName    the scheme name.
     *                      The name will be converted to lowercase.
     * @param factory         the factory for creating sockets for communication
     *                      with this scheme
     **/

    public Scheme(final String schemeName, final int port, final SocketFactoryBase factory) {
        super();
        Args.notNull(schemeName, "Scheme name");
        // The port must lie in 1..65535; 0, negatives and anything above 0xffff are rejected.
        Args.check(port > 0 && port <= 0xffff, "Port is invalid");
        Args.notNull(factory, "Socket factory");

        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "HTTPS" becomes
        // "https" on every device.
        this.schemeName = schemeName.toLowerCase(Locale.ENGLISH);
        this.port = port;

        // The marker check comes first, so a factory that is already adapted is kept as is instead
        // of being wrapped again.
        if (factory instanceof LayeredSocketFactoryMarker) {
            this.layered = true;
            this.socketFactory = factory;
        } else if (factory instanceof LayeredSocketFactory) {
            this.layered = true;
            this.socketFactory = new LayeredSocketFactoryAdapter((LayeredSocketFactory)factory);
        } else {
            this.layered = false;
            this.socketFactory = factory;
        }
    }

    public final int getPort() {
        return port;
    }

    public final String getSchemeName() {
        return schemeName;
    }

    public final boolean isLayered() {
        return layered;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj instanceof Scheme) {
            Scheme s = (Scheme)obj;
            // The socket factory is not compared, so two schemes with different factories but the
            // same name, port and layered flag are equal.
            return this.schemeName.equals(s.schemeName)
                    && this.port == s.port
                    && this.layered == s.layered;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal schemes get equal hash
        // codes.
        int hash = 17;
        hash = LangUtils.hashCode(hash, this.port);
        hash = LangUtils.hashCode(hash, this.schemeName);
        hash = LangUtils.hashCode(hash, this.layered);
        return hash;
    }

    @Override
    public final String toString() {
        // Built on the first call and reused afterwards; for example, name https with port 443
        // gives "https:443".
        if (cachedToString == null) {
            cachedToString = schemeName + ":" + Integer.toString(port);
        }
        return cachedToString;
    }

    /**
     * Creates a new scheme from a {@link SocketFactory}.
     */
    public Scheme(final String schemeName, final SocketFactory factory, final int port) {
        // This overload is told apart by argument order (name, factory, port); secure factories
        // get an adapter that carries the layered marker, others a plain adapter.
        super();
        Args.notNull(schemeName, "Scheme name");
        Args.notNull(factory, "Socket factory");
        Args.check(port > 0 && port <= 0xffff, "Port is invalid");

        this.schemeName = schemeName.toLowerCase(Locale.ENGLISH);
        if (factory instanceof SecureSocketFactory) {
            this.socketFactory = new SecureSocketFactoryAdapter((SecureSocketFactory)factory);
            this.layered = true;
        } else {
            this.socketFactory = new SocketFactoryAdapter(factory);
            this.layered = false;
        }
        this.port = port;
    }
}
