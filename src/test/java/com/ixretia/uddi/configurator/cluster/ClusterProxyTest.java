/*
 * Runs the cluster client proxies over SOAP against a ConfiguratorStandIn server that is created
 * before each test and stopped after it. Requests go through ConfiguratorManagerStub and
 * ConfiguratorListenerStub, and the server's lastReceived lets each test compare, by equals, what
 * arrived with what was sent. The faults test checks how SOAP faults become exceptions: an
 * errorReport detail gives ConfiguratorException, while an unknown action or an unrelated detail
 * gives SoapFaultException.
 */
package com.ixretia.uddi.configurator.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;

import org.garnetor.wasp.SoapFaultException;
import org.ixretia.uddi.configurator.ConfiguratorException;
import org.ixretia.uddi.configurator.standin.ConfiguratorStandIn;
import org.ixretia.uddi.configurator.struct.ConfigurationDetail;
import org.ixretia.uddi.configurator.struct.ConfigurationDetails;
import org.ixretia.uddi.configurator.struct.Save_configuration;
import org.ixretia.wasp.webservice.ServiceClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixretia.uddi.configurator.cluster.struct.Event;
import com.ixretia.uddi.configurator.cluster.struct.Fire_event;
import com.ixretia.uddi.configurator.cluster.struct.Handle_event;
import com.ixretia.uddi.configurator.cluster.struct.Rewrite_configuration;
import com.ixretia.uddi.configurator.cluster.struct.Save_configurationManager;
import com.ixretia.uddi.configurator.cluster.struct.ServerIdentity;

/** The cluster client proxies against the stand-in manager/listener on an ephemeral port of 127.0.0.1. */
public class ClusterProxyTest {

    /**
     * SOAP 1.1 envelope namespace, used to build and compare fault-code QNames.
     */
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private ConfiguratorStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        // A new server per test, so the first register in managerProxy finds no saved details.
        standIn = new ConfiguratorStandIn(0);
        standIn.start();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    static Event event() throws Exception {
        return new Event("config.changed", "<a & b>", "42", "hello");
    }

    /** Job 1: the manager proxy; register returns the details saved before, the other calls arrive as sent. */
    @Test
    public void managerProxy() throws Exception {
        ConfiguratorManagerApi manager = ConfiguratorManagerStub.getInstance(standIn.getURL());
        ServerIdentity node = new ServerIdentity("http://127.0.0.1:1/listener");
        // Before any save, register returns details whose list is null, not an empty list.
        assertNull(manager.register(node).getConfigurationDetailArrayList());

        Save_configurationManager save = new Save_configurationManager();
        save.setAuthInfo("token");
        save.addConfigurationDetail(new ConfigurationDetail("mail.host", "127.0.0.1"));
        save.addConfigurationDetail(new ConfigurationDetail("empty", null));
        manager.save_configurationManager(save);
        // The server must have decoded the request into an object equal to save, including the
        // detail with a null value.
        assertEquals(save, standIn.lastReceived("save_configurationManager"));
        ConfigurationDetails details = manager.register(node);
        // After the save, register returns the same detail list, so the response decoding of the
        // manager proxy is checked as well as its requests.
        assertEquals(save.getConfigurationDetailArrayList(), details.getConfigurationDetailArrayList());
        assertEquals(node, standIn.lastReceived("register"));

        manager.unregister(node);
        assertEquals(node, standIn.lastReceived("unregister"));
        Fire_event fire = new Fire_event(event(), "auth");
        manager.fire_event(fire);
        assertEquals(fire, standIn.lastReceived("fire_event"));
    }

    /** Job 2: the listener proxy (made for a ServiceClient); each request arrives as sent. */
    @Test
    public void listenerProxy() throws Exception {
        // Unlike the manager stub, the listener stub is built from a ServiceClient that wraps the
        // URL.
        ConfiguratorListenerApi listener = ConfiguratorListenerStub.getInstance(new ServiceClient(standIn.getURL()));
        Save_configuration save = new Save_configuration();
        save.setAuthInfo("token");
        save.addConfigurationDetail(new ConfigurationDetail("a", "1"));
        save.addConfigurationDetail(new ConfigurationDetail("b", "2"));
        listener.save_configuration(save);
        assertEquals(save, standIn.lastReceived("save_configuration"));

        // This rewrite carries no authInfo, so the request without that optional field is checked
        // too.
        Rewrite_configuration rewrite = new Rewrite_configuration();
        rewrite.addConfigurationDetail(new ConfigurationDetail("c", "3"));
        listener.rewrite_configuration(rewrite);
        assertEquals(rewrite, standIn.lastReceived("rewrite_configuration"));

        Handle_event handle = new Handle_event(event());
        listener.handle_event(handle);
        assertEquals(handle, standIn.lastReceived("handle_event"));
    }

    /** A call the stand-in doesn't know, through the manager stub as its handler. */
    public interface Unknown {
        /**
         * Names an operation the server has no handler for; when the stub handles a proxy of this
         * interface, the method name restart is what arrives as the SOAPAction.
         */
        void restart(ServerIdentity request) throws ConfiguratorException;
    }

    /** Job 3: an errorReport fault becomes ConfiguratorException, any other fault SoapFaultException. */
    @Test
    public void faults() throws Exception {
        ConfiguratorManagerApi manager = ConfiguratorManagerStub.getInstance(standIn.getURL());
        try {
            manager.fire_event(new Fire_event()); // no event: the stand-in can't read it
            fail();
        } catch (ConfiguratorException e) {
            // The server reports the unreadable request as an errorReport with E_invalidRequest,
            // and its description names the missing event element of the cluster namespace.
            assertEquals("E_invalidRequest", e.getErrorReport().getErrCode());
            assertTrue(e.getErrorReport().getDescription(), e.getErrorReport().getDescription().contains("configuratorCluster/5.0}event"));
            // Here the fault code is a prefixed string, while the SoapFaultException below exposes
            // it as a QName.
            assertEquals("soapenv:Client", e.getFaultCode());
            assertEquals("The request of fire_event can't be read", e.getMessage());
        }

        // ConfiguratorManagerStub serves as the InvocationHandler of a dynamic proxy, so even a
        // method the server does not know is sent, and the rejection arrives as a plain SOAP
        // fault.
        Unknown unknown = (Unknown) Proxy.newProxyInstance(Unknown.class.getClassLoader(), new Class[] {Unknown.class},
                new ConfiguratorManagerStub(standIn.getURL()));
        try {
            unknown.restart(new ServerIdentity("http://127.0.0.1:1/listener"));
            fail();
        } catch (SoapFaultException e) {
            assertEquals(new QName(ENV, "Client"), e.getFaultCode());
            assertEquals("Unknown SOAPAction \"restart\"", e.getFaultString());
        }

        // a detail that is no errorReport
        SOAPFault fault = MessageFactory.newInstance().createMessage().getSOAPBody().addFault(new QName(ENV, "Server"), "boom");
        // The fault's detail holds an element in an unrelated namespace. parseFaultBody is called
        // directly with it and must raise SoapFaultException with the Server code and the fault
        // string boom.
        SOAPElement other = fault.addDetail().addDetailEntry(new QName("urn:other", "other"));
        try {
            new ConfiguratorListenerStub(standIn.getURL()).parseFaultBody(null, other, fault);
            fail();
        } catch (SoapFaultException e) {
            assertEquals(new QName(ENV, "Server"), e.getFaultCode());
            assertEquals("boom", e.getFaultString());
        }
    }
}
