/*
 * Mutable holder that HttpRequester.execute fills with the status code, status message and full
 * body text; the fields stay 0 and null until set.
 */
package unnamed;

/**
 * This class holds the response data of an http request.
 */
public class HttpResponse {
    private int responseCode;
    private String message;
    private String body;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return message;
    }

    public void setResponseMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
