/*
 * Checked exception wrapping an ErrorResponse. Every constructor funnels into the (error, cause)
 * one, which uses the response's message as the exception message.
 */
package unnamed;

/**
 * Exception carrying an error response.
 */
public class ErrorResponseException extends Exception {
    ErrorResponse error;

    public ErrorResponseException(ErrorResponse error) {
        this(error, null);
    }

    public ErrorResponseException(int code, String message) {
        this(new ErrorResponse(code, message));
    }

    public ErrorResponseException(ErrorResponse error, Exception e) {
        // error must be non-null, because its message is read before the field is assigned.
        super(error.getMessage(), e);
        this.error = error;
    }

    public ErrorResponseException(int code, String message, Exception e) {
        this(new ErrorResponse(code, message), e);
    }

    public ErrorResponse getError() {
        return error;
    }
}
