// Stand-in for the restaurant's accounting web service (AccountingWebService.asmx), which is not
// served: a small SOAP 1.1 server on 127.0.0.1 that reads each request, hands the operation to
// Operations (one method per operation, found by name) and answers .NET style, the result as the
// text of <OpResult>. It also serves the app's update download (UPDATE_PATH<v>/PDA-<v>.apk) for the
// PDA versions of the seed, with a small placeholder body: it is not a real APK.
// Runs alone with: java -cp <classes>:gson.jar standin.StandInServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class StandInServer {

    public static final String PATH = "/AccountingWebService/AccountingWebService.asmx";
    public static final String UPDATE_PATH = "/AccountingWebService/Update/apk/PDA/";
    public static final String NAMESPACE = "http://tempuri.org/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final int requestedPort;
    private final Operations operations;
    private HttpServer server;

    public StandInServer(int port) {
        this.requestedPort = port;
        this.operations = new Operations(StandInServer.class.getResourceAsStream("seed.json"));
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.start();
        System.out.println("Stand-in web service at http://127.0.0.1:" + standIn.getPort() + PATH);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext(PATH, this::handle);
        server.createContext(UPDATE_PATH, this::handleUpdate);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The server's edition as GetAllUser tells it; true unless a test sets it. */
    public void setSaffron(boolean isSaffron) {
        operations.setSaffron(isSaffron);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Any method but POST gets 405 here, while an ASP.NET .asmx service answers a GET with its
        // service help page.
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain; charset=utf-8", "Only SOAP 1.1 POST is served");
            return;
        }
        String operation = null;
        try {
            Map<String, String> parameters = new LinkedHashMap<>();
            operation = readRequest(readAll(exchange.getRequestBody()), parameters);
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (soapAction == null || !soapAction.replace("\"", "").equals(NAMESPACE + operation))
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + soapAction + ".");
            String result = call(operation, parameters);
            StringBuilder body = new StringBuilder("<").append(operation).append("Response xmlns=\"").append(NAMESPACE).append("\">");
            if (result != null)
                body.append("<").append(operation).append("Result>").append(escape(result)).append("</").append(operation).append("Result>");
            body.append("</").append(operation).append("Response>");
            send(exchange, 200, "text/xml; charset=utf-8", envelope(body.toString()));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
            System.out.println("[stand-in] fault in " + operation + ": " + message);
            send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(message) + "</faultstring></soap:Fault>"));
        }
    }

    /** GET UPDATE_PATH<v>/PDA-<v>.apk for a version the seed holds: a placeholder body, not a real APK. */
    private void handleUpdate(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(UPDATE_PATH.length()).split("/");
        boolean held;
        synchronized (operations) {
            held = parts.length == 2 && parts[1].equals("PDA-" + parts[0] + ".apk") && operations.holdsPdaVersion(parts[0]);
        }
        if (!"GET".equals(exchange.getRequestMethod()) || !held) {
            send(exchange, 404, "text/plain; charset=utf-8", "No such update");
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", "Placeholder for PDA-" + parts[0]
                + ".apk served by the web-service stand-in; it is not a real APK.\n");
    }

    /** Runs one operation: the public method of Operations named like it, taking the parameters. */
    private String call(String operation, Map<String, String> parameters) throws Exception {
        Method method;
        try {
            method = Operations.class.getMethod(operation, Map.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + NAMESPACE + operation + ".");
        }
        synchronized (operations) {
            return (String) method.invoke(operations, parameters);
        }
    }

    /** Returns the operation name (the Body's first element) and puts its child elements into parameters. */
    private static String readRequest(byte[] body, Map<String, String> parameters) throws Exception {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(body));
        while (reader.hasNext()) {
            if (reader.next() == XMLStreamConstants.START_ELEMENT && "Body".equals(reader.getLocalName()) && ENV.equals(reader.getNamespaceURI())) {
                reader.nextTag();
                String operation = reader.getLocalName();
                if (!NAMESPACE.equals(reader.getNamespaceURI()))
                    throw new IllegalArgumentException("Unknown namespace " + reader.getNamespaceURI());
                while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
                    String name = reader.getLocalName();
                    parameters.put(name, reader.getElementText());
                }
                return operation;
            }
        }
        throw new IllegalArgumentException("No SOAP 1.1 Body in the request");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
