/*
 * Sends HTTP requests through HttpURLConnection with a 30-second connect timeout. execute opens a
 * connection, writes an optional POST body and reads the status line. It then reads the whole body
 * via readStream into an HttpResponse and disconnects in finally; I/O failures are rethrown as
 * NetworkException. openConnection does the same setup and body write but returns the still-open
 * connection, so the caller must read it and disconnect.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * This class handles http request: get/post data from a server
 */
public class HttpRequester {
    AppLogger logger = AndroidLogger.getInstance();
    /**
     * A failure that is not an IOException is only logged, so the method then returns null and
     * callers must allow for that.
     */
    public HttpResponse execute(URL url, HttpMethod method, RequestBody body) throws Exception {
        HttpURLConnection urlConnection = null;
        HttpResponse result = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000); // 30s. Default is 0=infinite

            // A GET, or a POST whose body is null, writes nothing and keeps HttpURLConnection's
            // default GET method.
            if (method == HttpMethod.POST && body != null) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true); // setting this to true mean POST request
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("content-type", body.getContentType());

                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(body.getBody().getBytes());
                out.flush();
                out.close();

            }

            // getInputStream sends the request if needed and throws an IOException for status
            // codes of 400 and above, so such replies surface as NetworkException, not as an
            // HttpResponse.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            result = new HttpResponse();
            result.setResponseCode(urlConnection.getResponseCode());
            result.setResponseMessage(urlConnection.getResponseMessage());
            result.setBody(readStream(in));
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("HttpService", e.getMessage());
            // UnknownHostException, the socket exceptions and both Apache types are all
            // IOException subclasses, so every I/O failure is wrapped.
            if (e instanceof UnknownHostException || e instanceof SocketException
                    || e instanceof SocketTimeoutException || e instanceof NoHttpResponseException
                    || e instanceof ConnectionPoolTimeoutException || e instanceof IOException) {
                throw new NetworkException(e.getMessage(), e);
            }
        } finally {
            urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Unlike execute, it reads no response and rethrows nothing; exceptions are only printed.
     */
    public HttpURLConnection openConnection(URL url, HttpMethod method, RequestBody body) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000); // 30s. Default is 0=infinite

            if (method == HttpMethod.POST && body != null) {
                // With doOutput true and no explicit method, HttpURLConnection sends the request
                // as POST.
                urlConnection.setDoOutput(true); 
                // Chunk length 0 selects the default chunk size, so the body streams without a
                // Content-Length header.
                urlConnection.setChunkedStreamingMode(0);
                urlConnection.setRequestProperty("content-type", body.getContentType());

                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                byte[] encodedValue = body.getBody().getBytes();
                out.write(encodedValue);
                out.close();
            }
            return urlConnection;
        } catch (Exception e) {
            e.printStackTrace();
            // Only a failed connection is released; an open one goes to the caller.
            urlConnection.disconnect();
        }
        return urlConnection;
    }

    /**
     * Reads to end of stream in 8192-char blocks, decoded as one text so no character is split,
     * and always closes the stream; on an IOException it returns the text read so far.
     */
    private String readStream(InputStream inStream) {
        char[] buffer = new char[8192];
        StringBuilder builder = new StringBuilder();
        try {
            int length = 0;
            // No charset is given, so bytes are decoded with the platform default charset.
            Reader reader = new InputStreamReader(inStream);
            while ((length = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
