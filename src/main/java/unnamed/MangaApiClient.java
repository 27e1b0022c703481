/*
 * Base for API calls. request picks a base address by request type and appends the form-encoded
 * parameters. It runs the result through the shared HttpRequester and returns the response body as
 * text. The addParam overloads build those parameter lists, turning numbers into decimal text.
 */
package unnamed;

import android.content.Context;

import com.zalsavel.mangarock.android.app.App;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MangaApiClient {
    private Context context = App.getContext();
    protected HttpRequester client = new HttpRequester();
    protected AppLogger logger = AndroidLogger.getInstance();

    /**
     * Send an request to server
     * 
     * @param requestType request type, it may be "query" or "search"
     * @param params query parameters
     * @param method http method
     * @param body request body, used for POST
     * @return the response string, empty if no url could be built
     * @throws Exception
     */
    public String request(String requestType, List<NameValuePair> params, HttpMethod method,
            RequestBody body) throws Exception {
        String urlString = "";
        URL url = null;
        try {
            // Matched by reference (==), so only the same interned string, such as the literal
            // "query", selects a branch. Any other value leaves urlString empty, new URL throws
            // MalformedURLException, url stays null and "" is returned.
            if (requestType == "query") {
                // Pairs are UTF-8 form-encoded and joined with "&", e.g. action=list and gz=1 give
                // "?action=list&gz=1".
                urlString = AppConfig.getApiBaseUrl() + "?"
                        + URLEncodedUtils.format(params, "UTF-8");
            } else if (requestType == "search") {
                urlString = AppConfig.getSearchUrl() + "?"
                        + URLEncodedUtils.format(params, "UTF-8");
            }
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String response = "";
        if (url != null) {
            logger.debug("Request " + urlString);
            if (method == HttpMethod.POST) {
                logger.debug("POST body: " + body.getBody());
            }
            // Even for POST the parameters stay in the URL query; only body goes into the request
            // body.
            HttpResponse result = client.execute(url, method, body);
            logger.debug("Response code " + result.getResponseCode());
            logger.debug("Response msg " + result.getResponseMessage());
            logger.debug("Response content " + result.getBody());
            response = result.getBody();
        }
        return response;
    }

    /**
     * A null list makes every overload do nothing rather than throw.
     */
    protected void addParam(List<NameValuePair> params, String name, String value) {
        if (params != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    protected void addParam(List<NameValuePair> params, String name, int value) {
        if (params != null) {
            params.add(new BasicNameValuePair(name, String.valueOf(value)));
        }
    }

    protected void addParam(List<NameValuePair> params, String name, long value) {
        if (params != null) {
            params.add(new BasicNameValuePair(name, String.valueOf(value)));
        }
    }
}
