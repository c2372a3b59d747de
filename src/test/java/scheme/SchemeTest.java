/*
 * Checks Scheme. Either argument order gives equal schemes with equal hash codes, the name is
 * lower-cased, and toString is name:port. A secure or layered socket factory makes the scheme
 * layered, while the plain factory does not.
 */
package scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SchemeTest {

    @Test
    public void resolvesDefaultPortAndNameEitherWay() {
        Scheme http = new Scheme("HTTP", 80, PlainSocketFactory.getSocketFactory());
        Scheme same = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        assertEquals(80, http.getPort());
        assertEquals("http", http.getSchemeName());
        assertEquals("http:80", http.toString());
        assertFalse(http.isLayered());
        assertEquals(http, same);
        assertEquals(http.hashCode(), same.hashCode());
        assertTrue(new Scheme("https", new SecureSocketFactory() {}, 443).isLayered());
        assertTrue(new Scheme("https", 443, new LayeredSocketFactory() {}).isLayered());
    }

    @Test
    public void rejectsPortOutOfRange() {
        // Only the values just outside 1 to 65535 are checked: port 0 in one constructor form and
        // 65536 in the other.
        assertThrows(IllegalArgumentException.class, () -> new Scheme("http", 0, PlainSocketFactory.getSocketFactory()));
        assertThrows(IllegalArgumentException.class, () -> new Scheme("http", PlainSocketFactory.getSocketFactory(), 65536));
    }
}
