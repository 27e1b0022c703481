/*
 * Carries an HTTP status code and message up to ApiException, with an optional cause.
 */
package unnamed;

public class HttpStatusException extends ApiException {
    public HttpStatusException(int statusCode, String message) {
        super(statusCode, message);
    }

    public HttpStatusException(int statusCode, String message, Throwable throwable) {
        super(statusCode, message, throwable);
    }
}
