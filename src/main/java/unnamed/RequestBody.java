/*
 * Holds a request payload and its content type, which HttpRequester reads when sending a POST.
 */
package unnamed;

public class RequestBody {
    private String body;

    private String contentType;

    public RequestBody(String body, String contentType) {
        setBody(body);
        setContentType(contentType);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getContentType() {
        // A null content type, including one passed to the constructor, falls back to JSON in
        // UTF-8.
        return contentType != null ? contentType : "application/json; charset=UTF-8";
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
