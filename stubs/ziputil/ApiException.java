/*
 * Stand-in for the XAPK-installer library's error type (the library is not served; see README):
 * an unchecked wrapper of the failure that stopped an unzip or an install.
 */
package ziputil;

public class ApiException extends RuntimeException {
    public ApiException(Throwable cause) {
        super(cause);
    }
}
