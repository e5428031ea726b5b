/*
 * Sends string commands as HTTP GET, POST or PUT requests, either through the base relay path or
 * directly with a single AsyncHttpClient. A direct connect splits hostAddress into protocol,
 * address and directory path and stores them; sendData joins those parts with each command to
 * build the URL, and disconnect clears them again. Responses go to the handler of the HTTPListener
 * created in the constructor. setMethod, setHeaders and the credentials configure the shared
 * client for the requests that follow.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.feedbacks.HTTPListener;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.utils.EasySSLSocketFactory;

import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HTTPConnection extends Connection {
    private final AsyncHttpClient httpClient;
    private String directoryPath = "";
    private String addressBlock;
    private String httpProtocolBlock;
    private String httpMethod = "GET";
    private static final String LOG_TAG = HTTPConnection.class.getSimpleName();

    public HTTPConnection(String address, int port, Gateway gateway) {
        super(address, port, gateway);
        connectionListener = new HTTPListener(this);
        httpClient = new AsyncHttpClient();
        // AsyncHttpClient timeouts are in milliseconds, so each request may take up to 300
        // seconds.
        httpClient.setTimeout(300000);

        ((DefaultHttpClient) httpClient.getHttpClient()).setReuseStrategy(new NoConnectionReuseStrategy());
        // Registers the https scheme on port 443 with the custom socket factory for every https
        // request this client makes.
        httpClient.getHttpClient().getConnectionManager().getSchemeRegistry().register(
                new Scheme("https", new EasySSLSocketFactory(), 443));
        httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        httpClient.setUserAgent("HomeRemote (http://www.homeremote.example)");
        httpClient.addHeader("Accept", "*/*");
    }

    @Override
    public void sendData(Object data) {
        try {
            // Sends directly only when the base reports no relay; otherwise the relay has already
            // taken the data.
            if (super.trySendData(data) == SendStatus.UNAVAILABLE) {

                String cmd = (String) data;
                // Example: with directoryPath "/api", the command "lights" becomes "/lights" and
                // then "/api/lights". When directoryPath ends with "?", no slash is inserted, so
                // "a=1" is appended as is.
                if (!(cmd.startsWith("/") || cmd.startsWith("?")) && !directoryPath.endsWith("?")) {
                    cmd = "/" + cmd;
                }
                String xmlStr = "";
                cmd = directoryPath + cmd;
                // For POST and PUT, everything after the first "?" becomes the body. For example,
                // "/api/set?level=5" gives the path "/api/set" and the body "level=5".
                // separatorIndex holds the number of parts, not an index.
                if (httpMethod.equalsIgnoreCase("POST") || httpMethod.equalsIgnoreCase("PUT")) {
                    int separatorIndex = cmd.split("\\?", 2).length;
                    if (separatorIndex > 1) {
                        String[] param = cmd.split("\\?", 2);
                        cmd = param[0];
                        xmlStr += param[1];
                    }
                }
                // Only spaces in the path are encoded; the body keeps its spaces.
                cmd = cmd.replace(" ", "%20");

                boolean isSoapAction = false;

                // The body is treated as SOAP when it contains the SOAP envelope namespace.
                if (xmlStr != null && xmlStr.contains("http://schemas.xmlsoap.org/soap/envelope")) {
                    isSoapAction = true;
                    // get namespace from child node of Body
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    NodeList result = (NodeList) xpath.evaluate("//*[local-name()='Body']/*", new InputSource(new StringReader(xmlStr)), XPathConstants.NODESET);
                    // The header is built as the quoted namespace#localName of the first child of
                    // Body; for a child SetPower in namespace urn:x it is "urn:x#SetPower" in
                    // quotes. Because it is set on the shared client, the next non-SOAP send must
                    // remove it.
                    String soapAction = "\"" + result.item(0).getNamespaceURI() + "#" + result.item(0).getLocalName() + "\"";
                    httpClient.addHeader("SOAPAction", soapAction);
                } else {
                    httpClient.removeHeader("SOAPAction");
                }

                String url = String.format("%s://%s:%s/%s", httpProtocolBlock, addressBlock, port, cmd.startsWith("/") ? cmd.replaceFirst("/", "") : cmd);
                if (httpMethod.equalsIgnoreCase("POST")) {
                    // Only a SOAP POST is sent as text/xml; a PUT is always sent as
                    // form-urlencoded.
                    httpClient.post(null, url, new StringEntity(xmlStr), isSoapAction ? "text/xml" : "application/x-www-form-urlencoded", ((HTTPListener) connectionListener).getHTTPHandler());
                } else if (httpMethod.equalsIgnoreCase("PUT")) {
                    httpClient.put(null, url, new StringEntity(xmlStr), "application/x-www-form-urlencoded", ((HTTPListener) connectionListener).getHTTPHandler());
                } else {
                    httpClient.get(url, ((HTTPListener) connectionListener).getHTTPHandler());
                }

            }
        } catch (Throwable t) {
            // Rethrows any throwable unchecked, so checked errors such as XPath failures reach the
            // caller even though sendData declares none.
            throw HTTPConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    public String getHost() {
        // After connect this is the parsed address, without protocol or path; before connect or
        // after disconnect it is the raw hostAddress.
        return addressBlock != null ? addressBlock : hostAddress;
    }

    @Override
    public Integer getPort() {
        return port;
    }

    @Override
    public ConnectionStatus connect() {
        // The base returns UNAVAILABLE only when no relay is used, and only then is the direct
        // link set up; relay results are returned as they are.
        connectionStatus = super.connect();
        if (connectionStatus == ConnectionStatus.UNAVAILABLE) {
            connectionStatus = ConnectionStatus.CONNECTING;


            String[] addressParts = hostAddress.split("://");

            if (addressParts.length > 1) {
                httpProtocolBlock = addressParts[0];
                addressBlock = addressParts[1];
            } else {
                addressBlock = this.hostAddress;
                httpProtocolBlock = "http";
            }
            Log.v(LOG_TAG, "Protocol : " + httpProtocolBlock + "\nAddress : " + addressBlock);
            int indexOfSlash = addressBlock.indexOf("/");
            if (indexOfSlash != -1) {
                directoryPath = addressBlock.substring(indexOfSlash, addressBlock.length());
                addressBlock = addressBlock.substring(0, indexOfSlash);
            }
            // set the credentials if both username and password are given
            if (getUsername() != null && !getUsername().equals("") && getPassword() != null && !getPassword().equals("")) {
                // Basic auth is set only when both username and password are non-empty.
                httpClient.setBasicAuth(getUsername(), getPassword());
            }
            // we're here, so we're connected :)
            BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.CONNECTED, false, false, this.getUUID()));
            connectionStatus = ConnectionStatus.CONNECTED;
        }
        return getConnectionStatus();
    }


    @Override
    public boolean disconnect() {
        // The event is fired before the address parts are cleared, so it still carries the parsed
        // host. The parsed URL parts and the client credentials are then reset, and the base relay
        // disconnect is not called.
        BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, this.getUUID()));
        addressBlock = null;
        httpProtocolBlock = null;
        directoryPath = "";
        ((DefaultHttpClient) httpClient.getHttpClient()).getCredentialsProvider().clear();
        return true;
    }

    public void setMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getMethod() {
        return this.httpMethod;
    }

    /**
     * Expects "Name=Value,Name2=Value2"; any entry that does not split into exactly two parts on
     * "=" is skipped. A User-Agent entry replaces the agent, and other headers are added to the
     * client and stay for later requests.
     */
    public void setHeaders(String headers) {
        if (headers != null && headers != "") {
            String[] headersArray = headers.split(",");
            for (int i = 0; i < headersArray.length; i++) {
                String[] mapArray = headersArray[i].split("=");
                if (mapArray.length == 2) {
                    if (mapArray[0].equalsIgnoreCase("User-Agent")) {
                        httpClient.setUserAgent(mapArray[1]);
                    } else {
                        httpClient.addHeader(mapArray[0], mapArray[1]);
                    }
                }
            }
        }
    }

    public HTTPGateway getHttpGateway() {
        return (HTTPGateway) gateway;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged.
        throw (T) t;
    }
}
