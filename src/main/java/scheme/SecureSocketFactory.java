/*
 * Socket factory kind that Scheme wraps in a secure adapter marked as layered.
 */
package scheme;

public interface SecureSocketFactory extends SocketFactory {
}
