/*
 * Runs one HTTP or HTTPS request per executeUrl call and returns the response body as bytes, or a
 * short error text encoded as bytes. Parameters and headers accumulate on the instance; GET
 * appends the URL-encoded parameters as a query string, while POST writes an optional body string
 * followed by the parameters. Cookies sit in a static list shared by every instance: all of them
 * are attached to each request, and the list is filled from Set-Cookie only while it is null. When
 * the Google login checks pass, an Authorization header is added. A 301 or 302 is followed by
 * calling executeUrl again on the Location without its query.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.utils.EasyX509TrustManager;
import com.lanrozo.utils.Utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicNameValuePair;

public class URLConnector {
    private static final String LOG_TAG = URLConnector.class.getSimpleName();
    /**
     * Shared by every instance and the static helpers; null means none yet, which also lets the
     * next response's Set-Cookie fill it.
     */
    static List<String> cookies;
    static {
        HttpsURLConnection
                .setDefaultHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        // Create a new trust manager that trust all certificates
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, new TrustManager[]{new EasyX509TrustManager(
                    null)}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                    .getSocketFactory());
        } catch (Exception e) {
            Log.e(LOG_TAG,
                    "SSL Trust All Certificates Failed to initialize, reverse proxies won't work", e);
        }
    }
    private String url;
    /**
     * Stays at its previous value, initially 0, when the connection is not HTTP or an exception
     * occurs before the response is read.
     */
    private int responseCode = 0;
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;
    /**
     * String written as the POST body ahead of the encoded parameters; a GET request never sends
     * it.
     */
    private String inputStream;
    private URLConnection urlConnection;

    public URLConnector(String url, String inputStream, boolean fresh) {
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
        this.inputStream = inputStream;
        // Clearing here is global, so it also drops cookies for every other instance.
        if (fresh)
            cookies = null;
    }

    public static void addCookies(String s) {
        // Created lazily, so a null list after clearCookies is recreated on the next add.
        if (cookies == null)
            cookies = new ArrayList<String>();
        cookies.add(s);
    }

    public static void clearCookies() {
        cookies = null;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void clearParam() {
        params.clear();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public byte[] executeUrl(RequestMethod method) {
        return executeUrl(method, true, null);
    }

    public byte[] executeUrl(RequestMethod method, boolean allowParamsInQuery) {
        return executeUrl(method, allowParamsInQuery, null);
    }

    public byte[] executeUrl(RequestMethod method, boolean allowParamsInQuery, String apiUrl) {
        // A null apiUrl falls back to the constructor's URL; redirect calls pass their target here
        // instead.
        if (apiUrl == null)
            apiUrl = url;
        try {

            // add parameters
            String combinedParams = "";
            if (!params.isEmpty()) {
                for (NameValuePair p : params) {
                    // Parameters with null values are skipped entirely; only values are
                    // URL-encoded, names go out as given.
                    if (p.getValue() != null) {
                        String paramString = p.getName() + "="
                                + URLEncoder.encode(p.getValue(), "UTF-8");
                        // Example: params a=1 then b=2 give "a=1" first, then "a=1&b=2".
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }
            }

            if (method == RequestMethod.GET) {

                if (combinedParams.length() != 0)
                    apiUrl += "?" + combinedParams;

            }
            urlConnection = new URL(apiUrl).openConnection();
            if (cookies != null) {
                // Each stored cookie becomes its own Cookie header with only the part before the
                // first ';', so attributes such as Path are not sent.
                for (String cookie : cookies)
                    urlConnection
                            .addRequestProperty("Cookie", cookie.split(";", 2)[0]);
            }

            // The header is appended to the instance list, so repeated calls and redirects add it
            // again; setRequestProperty below keeps the last value.
            if(Utility.googleLoginEnabled() && Utility.accessTokenAvailable()) {
                GlobalApplication.googleOAuthClient.validateAccessToken();
                addHeader("Authorization", GlobalApplication.googleOAuthClient.getAuthorizationHeaderValue());
            }

            for (NameValuePair h : headers) {
                urlConnection.setRequestProperty(h.getName(), h.getValue());
            }

            // The body is the body string, then the parameters, with no separator; parameters are
            // written only when allowParamsInQuery is true.
            if (method == RequestMethod.POST) {
                urlConnection.setDoOutput(true);
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                if (inputStream != null)
                    out.write(inputStream.getBytes());
                if (combinedParams.length() != 0 && allowParamsInQuery)
                    out.write(combinedParams.getBytes());
                out.flush();
                out.close();

            } else {
                // opening connection to perform read operation
                urlConnection.connect();
            }

            // Capture happens only while the list is null, so the first response that sets cookies
            // fills it until cleared.
            if (cookies == null) {

                Map<String, List<String>> headerFields = urlConnection
                        .getHeaderFields();
                List<String> setCookies = headerFields.get("Set-Cookie");
                if (setCookies != null)
                    cookies = new ArrayList<String>(setCookies);
            }
            if (urlConnection instanceof HttpURLConnection) {
                responseCode = ((HttpURLConnection) urlConnection)
                        .getResponseCode();
                // A missing Location header makes equals throw, ending in the exception text; a
                // Location equal to apiUrl falls through and reads that response's body.
                if (responseCode == 301 || responseCode == 302) {
                    String redirectUrl = urlConnection
                            .getHeaderField("Location");
                    if (!redirectUrl.equals(apiUrl)) {
                        // follow the redirect without its query string
                        int queryStart = redirectUrl.indexOf('?');
                        return executeUrl(
                                method,
                                allowParamsInQuery,
                                queryStart >= 0 ? redirectUrl.substring(0, queryStart) : redirectUrl);
                    }
                } else if (responseCode != 200) {
                    String msg = ((HttpURLConnection) urlConnection)
                            .getResponseMessage();

                    // Any status other than 200, 301 or 302 returns text such as "Http : 404 Not
                    // Found" as bytes, in place of a body.
                    return ("Http : " + responseCode + " " + msg).getBytes();
                }
            }

            // Yields null if reading the body fails.
            return (convertStreamToByteArray(urlConnection.getInputStream()));
        } catch (Exception e) {

            // Any exception, including a failed connection, is returned as bytes holding the URL
            // and the exception message.
            return ("Exception : " + apiUrl + " \n" + e.getMessage()).getBytes();

        }
        finally {
            // Only HTTPS connections are disconnected; after a redirect this field holds the inner
            // call's connection, so the outer finally acts on that one.
            if (urlConnection instanceof HttpsURLConnection)
                ((HttpsURLConnection) urlConnection).disconnect();
        }
    }

    /**
     * Always closes the stream and returns null when reading fails.
     */
    private byte[] convertStreamToByteArray(InputStream is) {
        try {
            return Utility.getBytes(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    public enum RequestMethod {
        GET, POST
    }
}
