package org.ixretia.uddi.client;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.Detail;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.garnetor.xml.ReaderTokenizer;
import com.ixretia.wasp.soap.util.SAAJUtils;

import org.garnetor.wasp.SoapFaultException;
import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.ixretia.uddi.client.util.UDDIIndentXmlWriter;
import org.ixretia.wasp.webservice.ServiceClient;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Base of the client stubs: the InvocationHandler behind their java.lang.reflect.Proxy. A call of an
 * interface method with one argument sends a SOAP 1.1 request to the service URL whose body is the
 * argument as its serializer writes it, with the method name as SOAPAction, and reads the response
 * body back into the method's return type. The (de)serializer of a structure a.b.struct.X is
 * a.b.serialization.XSerializer / XDeserializer (its getInstance()), called through its framework
 * entry. A SOAP fault goes to the stub's parseFaultBody with a Tokenizer on the first detail element;
 * the exception it throws reaches the caller as it is. A fault without detail is a SoapFaultException.
 * Other failures (the service can't be reached, a response can't be read) are checked exceptions the
 * interfaces don't declare, so the caller gets them in an UndeclaredThrowableException.
 */
public abstract class UDDIClientProxy implements InvocationHandler {

    private final String serviceUrl;
    private final MessageFactory messageFactory;

    public UDDIClientProxy(ServiceClient serviceClient) throws SOAPException {
        this(serviceClient.getServiceURL());
    }

    public UDDIClientProxy(String serviceUrl) throws SOAPException {
        this.serviceUrl = serviceUrl;
        this.messageFactory = MessageFactory.newInstance();
    }

    /**
     * Turns a SOAP fault into the exception the caller gets, and throws it. tokenizer is on
     * firstElement, the first element of the fault's detail.
     */
    protected abstract void parseFaultBody(Tokenizer tokenizer, SOAPElement firstElement, SOAPFault fault) throws Exception;

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        SOAPMessage request = messageFactory.createMessage();
        request.getMimeHeaders().setHeader("SOAPAction", "\"" + method.getName() + "\"");
        if (args != null && args.length == 1 && args[0] != null) {
            StringWriter xml = new StringWriter();
            ((XMLSerializer) codec(args[0].getClass(), "Serializer")).serialize(new UDDIIndentXmlWriter(xml, false), args[0], null, null);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            request.getSOAPBody().addDocument(factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString()))));
        }
        request.saveChanges();

        SOAPMessage response;
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        try {
            response = connection.call(request, serviceUrl);
        } finally {
            connection.close();
        }

        SOAPBody body = response.getSOAPBody();
        if (body.hasFault()) {
            SOAPFault fault = body.getFault();
            SOAPElement first = firstChild(fault.getDetail());
            if (first != null) {
                parseFaultBody(tokenizerOn(first), first, fault);
            }
            throw new SoapFaultException(SAAJUtils.stringToQName(SAAJUtils.getFaultCodeElement(fault), fault.getFaultCode()),
                    fault.getFaultString(), fault.getFaultActor(), null);
        }
        Class returnType = method.getReturnType();
        if (returnType == Void.TYPE) {
            return null;
        }
        SOAPElement result = firstChild(body);
        if (result == null) {
            throw new SOAPException("The response to " + method.getName() + " has an empty body");
        }
        Tokenizer tokenizer = tokenizerOn(result);
        Token token = new Token();
        tokenizer.readToken(token);
        return ((XMLDeserializer) codec(returnType, "Deserializer")).deserialize(tokenizer, token, returnType, null, null);
    }

    /** The first child element of parent, or null (also for a null parent). */
    private static SOAPElement firstChild(SOAPElement parent) {
        if (parent != null) {
            for (Iterator i = parent.getChildElements(); i.hasNext();) {
                Object child = i.next();
                if (child instanceof SOAPElement) {
                    return (SOAPElement) child;
                }
            }
        }
        return null;
    }

    /** A Tokenizer over the element (with the namespaces it uses), standing on its start tag. */
    private static Tokenizer tokenizerOn(Element element) throws Exception {
        StringWriter xml = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(element), new StreamResult(xml));
        Tokenizer tokenizer = new ReaderTokenizer(new StringReader(xml.toString()));
        tokenizer.next();
        return tokenizer;
    }

    /** The getInstance() of a.b.serialization.X + suffix for the structure a.b.struct.X. */
    private static Object codec(Class type, String suffix) throws Exception {
        String pkg = type.getPackage().getName();
        String name = pkg.substring(0, pkg.lastIndexOf('.')) + ".serialization." + type.getSimpleName() + suffix;
        return Class.forName(name, true, type.getClassLoader()).getMethod("getInstance").invoke(null);
    }
}
