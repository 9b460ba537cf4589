/*
 * Checked exception that JitApi.execute uses to wrap any signing or sending failure.
 */
package pro.jit.api;

public class JitApiException extends Exception{

    public JitApiException(String message) {
        super(message);
    }

    public JitApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
