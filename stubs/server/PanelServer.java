/*
 * Stands in for the panel web service the app signs in to, synchronises from and backs its gateways
 * up to (the service can't be had). Loopback only; plain HTTP and TLS on each port it listens on
 * (a connection that opens with a TLS record, or a proxy CONNECT, is served over TLS with a key pair
 * made at start), so "localhost:<port>" serves both the app's https sign-in and its http downloads.
 *
 * Start:  java stubs/server/PanelServer.java [dataDir] [httpPort] [httpsPort]
 *         (defaults: stubs/server/data 80 443; equal ports share one listener; 0 = any free port)
 *
 * dataDir holds one folder per account, named by its e-mail: "password" (its text is the password),
 * handsets.xml, panel<id>.xml (the full panels), devices.xml, device<id>.xml, feedbacks.xml,
 * metadata.xml, globalmacros.xml, images.xml and the image files it names. Backups posted by the
 * app are kept there as gatewaysbackup.xml and HTDProfiles.xml, the UUID of a paired relay box as
 * pairedbox.txt. The licence in the handsets answer is always "Not Licensed" (as a licence server
 * it always refuses) and the hardware-lock question is always answered locked.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * main starts one acceptor thread per distinct port, and each accepted connection gets a daemon
 * thread running serve for a single request. serve sniffs the first byte to choose plain HTTP or
 * TLS, then parses the request into Request and hands it to handle, which turns any exception from
 * route into SERVER_ERROR and sends a Connection: close reply. Apart from /login/applogin, route
 * needs the SESSION cookie to map to an account folder through the in-memory sessions table that
 * login fills. A client must therefore sign in first, and every session ends with the process. The
 * last path segment then picks a file to read from, or write into, that folder.
 */
public class PanelServer {

    static final String SERVER_ERROR = "ERROR:[600]";
    static final String USER_NOT_LOGGED_IN = "ERROR:[601] User is not logged in.";
    static final String NO_GATEWAYS_BACKUP = "ERROR:[602] Gateways backup is not available";
    static final String NO_HANDSET = "ERROR:[603] Handset is not available";
    static final String WRONG_PASSWORD = "wrong password";
    static final String NO_USER = "user doesn't exist";
    static final String NOT_LICENSED = "Not Licensed";
    static final String COOKIE = "SESSION";

    static final SecureRandom random = new SecureRandom();
    static final Map<String, Path> sessions = new ConcurrentHashMap<>();
    static Path dataDir;
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/server/data").toAbsolutePath();
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        if (!Files.isDirectory(dataDir))
            throw new IOException("no data folder " + dataDir);
        tls = makeKeyPair().getSocketFactory();
        listen(httpPort);
        if (httpsPort != httpPort)
            listen(httpsPort);
        System.out.println("PanelServer ready, data " + dataDir);
        System.out.flush();
    }

    /** A fresh self-signed key pair for localhost, made with the JDK's keytool into a temp keystore. */
    static SSLContext makeKeyPair() throws Exception {
        Path dir = Files.createTempDirectory("panelserver");
        dir.toFile().deleteOnExit();
        File store = dir.resolve("key.p12").toFile();
        store.deleteOnExit();
        String pass = Long.toHexString(random.nextLong()) + "pw";
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "panel", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store.toPath())) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        System.out.println("PanelServer listening on 127.0.0.1:" + server.getLocalPort());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    System.err.println("accept: " + e);
                }
            }
        }, "listen-" + port);
        acceptor.start();
    }

    /**
     * One request per connection: TLS when the client opens with a handshake or a CONNECT. Plain
     * sockets, not com.sun.net.httpserver: that one sends "Set-cookie", and the app looks the
     * session cookie up as "Set-Cookie" in a case-sensitive map.
     */
    static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new java.io.BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            Request request = null;
            if (first != 0x16) {
                request = Request.read(in);
                if (request == null)
                    return;
                if (!"CONNECT".equals(request.method)) {
                    handle(request, s.getOutputStream());
                    return;
                }
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
            }
            SSLSocket secure = (SSLSocket) tls.createSocket(s, in, true);
            secure.setUseClientMode(false);
            try (SSLSocket ss = secure) {
                request = Request.read(new java.io.BufferedInputStream(ss.getInputStream()));
                if (request != null)
                    handle(request, ss.getOutputStream());
            }
        } catch (Exception e) {
            System.err.println("connection: " + e);
        }
    }

    static class Request {
        String method;
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty())
                return null;
            String[] parts = line.split(" ");
            Request r = new Request();
            r.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0)
                    r.headers.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>())
                            .add(line.substring(colon + 1).trim());
            }
            if ("CONNECT".equals(r.method))
                return r;
            // a proxy request names the whole URL: keep its path and query
            Matcher absolute = Pattern.compile("^[a-zA-Z]+://[^/]*(.*)$").matcher(target);
            if (absolute.matches())
                target = absolute.group(1).isEmpty() ? "/" : absolute.group(1);
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0)
                parseForm(target.substring(q + 1), r.params);
            String length = r.header("Content-Length");
            if (length != null) {
                r.body = in.readNBytes(Integer.parseInt(length));
                String form = new String(r.body, StandardCharsets.UTF_8);
                String type = r.header("Content-Type");
                // backups are posted as XML under the default form type: only real forms are read
                if (type != null && type.startsWith("application/x-www-form-urlencoded") && !form.trim().startsWith("<"))
                    parseForm(form, r.params);
            }
            return r;
        }

        String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }

        String cookie(String name) {
            for (String header : headers.getOrDefault("Cookie", new ArrayList<>()))
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name))
                        return pair.substring(eq + 1).trim();
                }
            return null;
        }

        static void parseForm(String form, Map<String, String> into) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n')
                if (c != '\r')
                    line.write(c);
            if (c == -1 && line.size() == 0)
                return null;
            return line.toString(StandardCharsets.ISO_8859_1);
        }
    }

    static class Response {
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body;
        String cookie;

        Response(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }

        Response(byte[] bytes, String type) {
            body = bytes;
            this.type = type;
        }
    }

    static void handle(Request request, OutputStream out) throws IOException {
        Response response;
        try {
            response = route(request);
        } catch (Exception e) {
            System.err.println(request.path + ": " + e);
            response = new Response(SERVER_ERROR);
        }
        System.out.println(request.method + " " + request.path + " " + request.params.keySet() + " -> "
                + response.status + " " + response.body.length + " bytes");
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status)
                .append(response.status == 200 ? " OK" : " Not Found").append("\r\n")
                .append("Content-Type: ").append(response.type).append("\r\n")
                .append("Content-Length: ").append(response.body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (response.cookie != null)
            head.append("Set-Cookie: ").append(response.cookie).append("\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    static Response route(Request r) throws Exception {
        if ("/login/applogin".equals(r.path))
            return login(r.params.get("Email"), r.params.get("Password"));
        // the app's REST calls are <rest path>/<call name>: the call name picks the answer
        int slash = r.path.lastIndexOf('/');
        if (slash <= 0) {
            Response notFound = new Response("Not Found");
            notFound.status = 404;
            return notFound;
        }
        String name = r.path.substring(slash + 1);
        String sessionId = r.cookie(COOKIE);
        Path account = sessionId == null ? null : sessions.get(sessionId);
        if (account == null)
            return new Response(USER_NOT_LOGGED_IN);
        String handset = r.params.get("handset");
        if (handset != null && !handsetIds(account).contains(handset))
            return new Response(NO_HANDSET);
        switch (name) {
            case "downloadHandsets":
                return new Response(refuseLicence(account.resolve("handsets.xml")));
            case "downloadPanels":
                return new Response(panels(account));
            case "downloadDevices":
                return file(account, "devices.xml", SERVER_ERROR);
            case "downloadDevice":
                return file(account, "device" + number(r.params.get("device")) + ".xml", SERVER_ERROR);
            case "downloadFeedbacks":
                return file(account, "feedbacks.xml", SERVER_ERROR);
            case "downloadDeviceMetaDataList":
                return file(account, "metadata.xml", SERVER_ERROR);
            case "downloadGlobalMacros":
                return file(account, "globalmacros.xml", SERVER_ERROR);
            case "downloadImages":
                return file(account, "images.xml", SERVER_ERROR);
            case "downloadImage":
                return image(account, number(r.params.get("image")));
            case "uploadGateways":
                return store(account, "gatewaysbackup.xml", r.body);
            case "downloadGateways":
                return file(account, "gatewaysbackup.xml", NO_GATEWAYS_BACKUP);
            case "uploadHTDProfiles":
                return store(account, "HTDProfiles.xml", r.body);
            case "downloadHTDProfiles":
                return file(account, "HTDProfiles.xml", "ERROR:[602] HTD profiles backup is not available");
            case "isHardwareLocked":
                return new Response("true");
            case "pairedBoxUserInfo":
                return store(account, "pairedbox.txt", String.valueOf(r.params.get("box")).getBytes(StandardCharsets.UTF_8));
            default:
                Response notFound = new Response(SERVER_ERROR);
                notFound.status = 404;
                return notFound;
        }
    }

    /** Checks the e-mail and password against the account folders; a match starts a session. */
    static Response login(String email, String password) throws IOException {
        Path account = null;
        File[] folders = email == null ? null : dataDir.toFile().listFiles(File::isDirectory);
        if (folders != null)
            for (File folder : folders)
                if (folder.getName().equalsIgnoreCase(email.trim()))
                    account = folder.toPath();
        if (account == null || !Files.exists(account.resolve("password")))
            return new Response("Auth=" + NO_USER + "\r\n");
        String stored = new String(Files.readAllBytes(account.resolve("password")), StandardCharsets.UTF_8).trim();
        if (!stored.equals(password))
            return new Response("Auth=" + WRONG_PASSWORD + "\r\n");
        byte[] id = new byte[16];
        random.nextBytes(id);
        StringBuilder token = new StringBuilder();
        for (byte b : id)
            token.append(String.format("%02x", b));
        sessions.put(token.toString(), account);
        Response response = new Response("Auth=" + token + "\r\n");
        response.cookie = COOKIE + "=" + token + "; Path=/";
        return response;
    }

    static Response file(Path account, String name, String missing) throws IOException {
        Path file = account.resolve(name);
        if (!Files.isRegularFile(file))
            return new Response(missing);
        return new Response(Files.readAllBytes(file), "text/xml; charset=UTF-8");
    }

    static Response store(Path account, String name, byte[] body) throws IOException {
        if (body.length == 0)
            return new Response(SERVER_ERROR);
        Path temp = Files.createTempFile(account, name, ".tmp");
        Files.write(temp, body);
        Files.move(temp, account.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        return new Response("OK");
    }

    /** An id the client sends, kept to digits so it can only name a file of the account. */
    static String number(String id) throws IOException {
        if (id == null || !id.matches("\\d+"))
            throw new IOException("bad id " + id);
        return id;
    }

    static Document parse(Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    static List<String> handsetIds(Path account) throws Exception {
        List<String> ids = new ArrayList<>();
        Path file = account.resolve("handsets.xml");
        if (Files.isRegularFile(file)) {
            NodeList handsets = parse(file).getElementsByTagName("Handset");
            for (int i = 0; i < handsets.getLength(); i++)
                ids.add(((Element) handsets.item(i)).getAttribute("id"));
        }
        return ids;
    }

    /** The account's handsets, with the licence the licence server gives: always none. */
    static String refuseLicence(Path file) throws Exception {
        if (!Files.isRegularFile(file))
            return NO_HANDSET;
        Document doc = parse(file);
        doc.getDocumentElement().setAttribute("license", NOT_LICENSED);
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** All panel<id>.xml files of the account in one Panels document, by id. */
    static String panels(Path account) throws IOException {
        TreeMap<Long, Path> byId = new TreeMap<>();
        Pattern name = Pattern.compile("panel(\\d+)\\.xml");
        try (java.util.stream.Stream<Path> files = Files.list(account)) {
            files.forEach(f -> {
                Matcher m = name.matcher(f.getFileName().toString());
                if (m.matches())
                    byId.put(Long.parseLong(m.group(1)), f);
            });
        }
        StringBuilder xml = new StringBuilder("<Panels>\n");
        for (Path f : byId.values())
            xml.append(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)
                    .replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim()).append('\n');
        return xml.append("</Panels>\n").toString();
    }

    /** The image file that images.xml names for this id. */
    static Response image(Path account, String id) throws Exception {
        Path list = account.resolve("images.xml");
        if (Files.isRegularFile(list)) {
            NodeList images = parse(list).getElementsByTagName("Image");
            for (int i = 0; i < images.getLength(); i++) {
                Element image = (Element) images.item(i);
                Path file = account.resolve(image.getAttribute("name")).normalize();
                if (id.equals(image.getAttribute("id")) && file.startsWith(account) && Files.isRegularFile(file))
                    return new Response(Files.readAllBytes(file), "image/png");
            }
        }
        return new Response(SERVER_ERROR);
    }
}
