/*
 * Stand-in for the cluster's configurator manager and configurator listener servers (servers that
 * command other machines, not rebuilt here): one plain SOAP 1.1 endpoint over HTTP on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver) that answers both APIs. It takes the operation from the SOAPAction,
 * reads the body's first element with the project's deserializer for that operation and records it;
 * it keeps the configuration details last saved through save_configurationManager and answers
 * register with them, and the other operations with an empty body. A body it can't read into its
 * request type gets a Client fault with an errorReport detail; an unknown SOAPAction a plain Client
 * fault.
 * Run: java -cp <classes and target/lib/*> org.ixretia.uddi.configurator.standin.ConfiguratorStandIn <port>
 */
package org.ixretia.uddi.configurator.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.garnetor.wasp.serialization.SerializationHelper;
import com.garnetor.xml.ReaderTokenizer;
import com.ixretia.uddi.configurator.cluster.serialization.Fire_eventDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.Handle_eventDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.Rewrite_configurationDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.Save_configurationManagerDeserializer;
import com.ixretia.uddi.configurator.cluster.serialization.ServerIdentityDeserializer;
import com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.ixretia.uddi.client.serialization.Deserializer;
import org.ixretia.uddi.client.serialization.ErrorReportSerializer;
import org.ixretia.uddi.client.serialization.StringSerializer;
import org.ixretia.uddi.client.struct.ErrorReport;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.ixretia.uddi.configurator.serialization.ConfigurationDetailsSerializer;
import org.ixretia.uddi.configurator.serialization.Save_configurationDeserializer;
import org.ixretia.uddi.configurator.struct.ConfigurationDetails;
import org.ixretia.uddi.configurator.util.Helper;

public class ConfiguratorStandIn {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String C = "http://ixretia.com/uddi/configuratorCluster/5.0";
    static final String K = "http://ixretia.com/uddi/configurator/5.0";

    /** SOAPAction: the request element's namespace, local name, and its deserializer. */
    private static final Map<String, Object[]> OPERATIONS = new HashMap<String, Object[]>();

    static {
        OPERATIONS.put("register", new Object[] {C, "serverIdentity", ServerIdentityDeserializer.getInstance()});
        OPERATIONS.put("unregister", new Object[] {C, "serverIdentity", ServerIdentityDeserializer.getInstance()});
        OPERATIONS.put("save_configurationManager", new Object[] {C, "save_configurationManager", Save_configurationManagerDeserializer.getInstance()});
        OPERATIONS.put("fire_event", new Object[] {C, "fire_event", Fire_eventDeserializer.getInstance()});
        OPERATIONS.put("save_configuration", new Object[] {K, "save_configuration", Save_configurationDeserializer.getInstance()});
        OPERATIONS.put("rewrite_configuration", new Object[] {C, "rewrite_configuration", Rewrite_configurationDeserializer.getInstance()});
        OPERATIONS.put("handle_event", new Object[] {C, "handle_event", Handle_eventDeserializer.getInstance()});
    }

    private final HttpServer server;
    private final Map<String, Object> received = new HashMap<String, Object>();
    private ConfigurationDetails saved = new ConfigurationDetails();

    /** Binds 127.0.0.1:port (0 picks a free port); start() starts serving. */
    public ConfiguratorStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL both proxies are pointed at. */
    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The request last received under the SOAPAction, as the deserializer read it; null if none. */
    public synchronized Object lastReceived(String action) {
        return received.get(action);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        Object[] operation = OPERATIONS.get(action);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        Writer out = new OutputStreamWriter(reply, "UTF-8");
        TokenWriter w = new UDDIIndentXmlWriter(out, true);
        w.enter(ENV, "Envelope");
        w.setPrefixForNamespace("soapenv", ENV);
        w.enter(ENV, "Body");
        int status = 200;
        try {
            if (operation == null) {
                status = 500;
                fault(w, "Unknown SOAPAction \"" + action + "\"", null);
            } else {
                Object request;
                try {
                    request = read(exchange, (String) operation[0], (String) operation[1], (Deserializer) operation[2]);
                } catch (Exception e) {
                    request = null;
                    status = 500;
                    fault(w, "The request of " + action + " can't be read", new ErrorReport("E_invalidRequest", e.getMessage()));
                }
                if (request != null) {
                    answer(w, action, request);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        w.leave();
        w.leave();
        out.close();
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.size());
        OutputStream body = exchange.getResponseBody();
        reply.writeTo(body);
        body.close();
    }

    /** The first element of the request's SOAP body, read with its deserializer. */
    private static Object read(HttpExchange exchange, String namespace, String localName, Deserializer deserializer) throws Exception {
        Tokenizer t = new ReaderTokenizer(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
        int state;
        do {
            state = t.next();
        } while (state != Tokenizer.EOF && !(state == Tokenizer.START && "Body".equals(t.getLocalName()) && ENV.equals(t.getNamespace())));
        if (state == Tokenizer.START) {
            SerializationHelper.nextNonWhitespace(t);
        }
        return Helper.deserialize(namespace, localName, deserializer, t);
    }

    private synchronized void answer(TokenWriter w, String action, Object request) throws Exception {
        received.put(action, request);
        if ("save_configurationManager".equals(action)) {
            saved = new ConfigurationDetails(((Save_configurationManager) request).getConfigurationDetailArrayList());
        } else if ("register".equals(action)) {
            ConfigurationDetailsSerializer.getInstance().serialize(w, saved, null, null);
        }
    }

    private static void fault(TokenWriter w, String faultString, ErrorReport report) throws Exception {
        w.enter(ENV, "Fault");
        StringSerializer.serialize(w, "soapenv:Client", "", "faultcode");
        StringSerializer.serialize(w, faultString, "", "faultstring");
        if (report != null) {
            w.enter("", "detail");
            ErrorReportSerializer.getInstance().serialize(w, report, ErrorReport.NAMESPACE, "errorReport", new HashMap());
            w.leave();
        }
        w.leave();
    }

    public static void main(String[] args) throws IOException {
        ConfiguratorStandIn standIn = new ConfiguratorStandIn(Integer.parseInt(args[0]));
        standIn.start();
        System.out.println("Configurator manager and listener stand-in at " + standIn.getURL());
    }
}
