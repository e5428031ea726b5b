/*
 * Runs blocking HTTP GET or POST requests through one static DefaultHttpClient shared by all
 * instances and returns the response body as bytes. executeUrl builds the request from the url,
 * the params and header lists and the optional body string, and executeRequest runs it. After each
 * request the client's cookies are copied into URLConnector. A non-200 status returns an "Http :
 * code reason" message as bytes, and a protocol or I/O error returns null.
 */
package com.lanrozo.connection;

import com.lanrozo.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestApi {
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;
    private String url;
    private int responseCode;
    private String message;
    /**
     * Shared by all instances. The constructor replaces it when it is null or when forceInit is
     * set, and the new client starts with an empty cookie store.
     */
    public static HttpClient client = null;
    private String inputStream;

    public enum RequestMethod {

        GET,
        POST;
    }

    public RestApi(String url, String inputStream, boolean forceInit) {
        if (client == null || forceInit) {
            client = new DefaultHttpClient();
        }
        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
        this.inputStream = inputStream;
    }

    public byte[] executeUrl(RequestMethod method) {
        try {
            byte[] response = null;
            switch (method) {
                case GET: {
                    String combinedParams = "";
                    if (!params.isEmpty()) {
                        combinedParams += "?";
                        for (NameValuePair p : params) {
                            // Only values are URL-encoded, names are not. The length test skips
                            // "&" for the first pair, since combinedParams is just "?" at that
                            // point: a="x y" and b="1" give "?a=x+y&b=1".
                            String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                            if (combinedParams.length() > 1) {
                                combinedParams += "&" + paramString;
                            } else {
                                combinedParams += paramString;
                            }
                        }
                    }

                    HttpGet request = new HttpGet(url + combinedParams);

                    for (NameValuePair h : headers) {
                        request.addHeader(h.getName(), h.getValue());
                    }
                    response = executeRequest(request, url);
                    break;
                }
                case POST: {
                    HttpPost request = new HttpPost(url);

                    for (NameValuePair h : headers) {
                        request.addHeader(h.getName(), h.getValue());
                    }

                    if (inputStream != null) {
                        // The string is converted with the platform default charset, and the
                        // entity is given its exact byte length.
                        byte[] body = inputStream.getBytes();
                        request.setEntity(new InputStreamEntity(new ByteArrayInputStream(body), body.length));
                    }

                    if (!params.isEmpty()) {
                        // Form params replace any body set just above when both are present.
                        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    }

                    response = executeRequest(request, url);
                    break;
                }
            }
            return response;
        } catch (Throwable t) {
            // Rethrows any throwable unchecked, such as an encoding error, without declaring it.
            throw RestApi.<RuntimeException>sneakyThrow(t);
        }
    }

    private byte[] executeRequest(HttpUriRequest request, String url) {
        byte[] response = null;
        try {
            HttpResponse httpResponse = client.execute(request);
            // All cookies in the store are copied after every request, so the same cookies are
            // passed on again on each call.
            List<Cookie> cookie = ((DefaultHttpClient) client).getCookieStore().getCookies();
            for (int i = 0; i < cookie.size(); i++) {
                URLConnector.addCookies(cookie.get(i).getName() + "=" + cookie.get(i).getValue());
            }
            responseCode = httpResponse.getStatusLine().getStatusCode();
            message = httpResponse.getStatusLine().getReasonPhrase();

            // Any status other than 200, including other 2xx codes, is returned as a message; a
            // 404 with the reason "Not Found" gives the bytes of "Http : 404 Not Found". The
            // entity is consumed first to release the connection.
            if (responseCode != 200) {
                response = ("Http : " + responseCode + " " + message).getBytes();
                HttpEntity errorEntity = httpResponse.getEntity();
                if (errorEntity != null) {
                    errorEntity.consumeContent();
                }
            } else {
                HttpEntity entity = httpResponse.getEntity();
                // A 200 response without an entity returns null.
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    response = convertStreamToByteArray(instream);
                }
            }
        } catch (ClientProtocolException e) {
            // Protocol and I/O errors abort the request and return null; other runtime exceptions
            // propagate to executeUrl.
            request.abort();
            e.printStackTrace();
            response = null;
        } catch (IOException e) {
            request.abort();
            e.printStackTrace();
            response = null;
        }
        return response;
    }


    /**
     * Reads the whole stream and always closes it, returning null if reading fails.
     */
    private byte[] convertStreamToByteArray(InputStream is) {
        try {
            return Utility.getBytes(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
