/*
 * Stand-in for the maker's XML configuration file reader and writer (outside code that can't be
 * had here). One instance holds one file:
 *
 *   <configuration>                       (the root; its name is free)
 *     <config name="database" savingPeriod="0"> ... </config>    (top entries)
 *     <databaseMappings> ... </databaseMappings>
 *   </configuration>
 *
 * getTopEntries(x) gives the root's child elements named x; getConfigurable(type, name) the one
 * named type whose "name" attribute is name. Configurable.narrow(SomeInterface.class) gives a view
 * of the element through java.lang.reflect.Proxy, where the property of getFooBar/setFooBar is
 * "fooBar":
 *   - getX() of a String, primitive or wrapper: attribute x, else the text of child element x;
 *     missing gives null for objects and throws IllegalStateException for primitives;
 *   - getX() of an interface: the first child element x as a view, or null;
 *   - getX() of an array: every child element x (views or their texts), or null if there is none;
 *   - setX(v): a value sets attribute x (or the text of an existing child element x without the
 *     attribute); a view or an array of views replaces the children x; null removes x;
 *   - newX(): a new element x, not yet placed, as a view of the return type;
 *   - addX(v): appends the view's element (or a child element x with v as text).
 * Changes mark the file dirty; flush() writes it back when dirty. A file that does not exist
 * starts empty and is created by the first flush after a change.
 */
package com.garnetor.config.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLConfigurator implements IConfigurator {

    /** init key: the directory of the file. */
    private static final String DIRECTORY_KEY = "wasp.location";
    /** init key: the file name within the directory. */
    private static final String FILE_KEY = "wasp.config.location";

    private static final String ROOT = "configuration";

    private File file;
    private Document document;
    private boolean dirty;

    public void init(Map properties) {
        String directory = (String) properties.get(DIRECTORY_KEY);
        String name = (String) properties.get(FILE_KEY);
        file = directory == null ? new File(name) : new File(directory, name);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (file.exists()) {
                document = builder.parse(file);
            } else {
                document = builder.newDocument();
                document.appendChild(document.createElement(ROOT));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read configuration file " + file + ": " + e.getMessage(), e);
        }
        document.setXmlStandalone(true);
        dirty = false;
    }

    public Configurable[] getTopEntries(String elementName) {
        synchronized (document) {
            List result = new ArrayList();
            List children = children(document.getDocumentElement(), elementName);
            for (int i = 0; i < children.size(); i++) {
                result.add(new Entry((Element) children.get(i)));
            }
            return (Configurable[]) result.toArray(new Configurable[result.size()]);
        }
    }

    public Configurable getConfigurable(String type, String name) {
        synchronized (document) {
            List children = children(document.getDocumentElement(), type);
            for (int i = 0; i < children.size(); i++) {
                Element e = (Element) children.get(i);
                if (e.hasAttribute("name") && e.getAttribute("name").equals(name)) {
                    return new Entry(e);
                }
            }
            return null;
        }
    }

    public void flush() {
        synchronized (document) {
            if (!dirty) {
                return;
            }
            File tmp = new File(file.getPath() + ".tmp");
            try {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    t.transform(new DOMSource(document), new StreamResult(out));
                } finally {
                    out.close();
                }
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot write configuration file " + file + ": " + e.getMessage(), e);
            }
            dirty = false;
        }
    }

    private static List children(Element parent, String name) {
        List result = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                result.add(n);
            }
        }
        return result;
    }

    private static boolean isScalar(Class c) {
        return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c)
            || c == Boolean.class || c == Character.class;
    }

    private static Object convert(String text, Class c) {
        if (c == String.class) return text;
        text = text.trim();
        if (c == int.class || c == Integer.class) return Integer.valueOf(text);
        if (c == long.class || c == Long.class) return Long.valueOf(text);
        if (c == boolean.class || c == Boolean.class) {
            if (!text.equals("true") && !text.equals("false"))
                throw new IllegalArgumentException("Not a boolean: " + text);
            return Boolean.valueOf(text);
        }
        if (c == short.class || c == Short.class) return Short.valueOf(text);
        if (c == byte.class || c == Byte.class) return Byte.valueOf(text);
        if (c == double.class || c == Double.class) return Double.valueOf(text);
        if (c == float.class || c == Float.class) return Float.valueOf(text);
        if ((c == char.class || c == Character.class) && text.length() == 1) return Character.valueOf(text.charAt(0));
        throw new IllegalArgumentException("Cannot convert '" + text + "' to " + c.getName());
    }

    /** One element of the file. */
    private class Entry implements Configurable {
        private final Element element;

        Entry(Element element) {
            this.element = element;
        }

        public String getName() {
            synchronized (document) {
                return element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
            }
        }

        public Configurable getParent() {
            synchronized (document) {
                Node parent = element.getParentNode();
                return parent instanceof Element ? new Entry((Element) parent) : null;
            }
        }

        public Object narrow(Class type) {
            return view(element, type);
        }

        /** The directory of the file, as a file: URL. */
        public String getReferenceLocation() {
            return "file:" + file.getAbsoluteFile().getParent();
        }
    }

    private Object view(Element element, Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new View(element));
    }

    private static Element elementOf(Object view) {
        if (view != null && Proxy.isProxyClass(view.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(view);
            if (h instanceof View) {
                return ((View) h).element;
            }
        }
        throw new IllegalArgumentException("Not a configuration view: " + view);
    }

    /** The typed view of one element. */
    private class View implements InvocationHandler {
        private final Element element;

        View(Element element) {
            this.element = element;
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            int argc = args == null ? 0 : args.length;
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) return Boolean.valueOf(proxy == args[0]);
                if (name.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
                return "<" + element.getTagName() + "> of " + file;
            }
            synchronized (document) {
                if (name.startsWith("get") && name.length() > 3 && argc == 0) {
                    return get(property(name, 3), method.getReturnType());
                }
                if (name.startsWith("is") && name.length() > 2 && argc == 0) {
                    return get(property(name, 2), method.getReturnType());
                }
                if (name.startsWith("set") && name.length() > 3 && argc == 1) {
                    set(property(name, 3), args[0]);
                    return null;
                }
                if (name.startsWith("new") && name.length() > 3 && argc == 0) {
                    return view(document.createElement(property(name, 3)), method.getReturnType());
                }
                if (name.startsWith("add") && name.length() > 3 && argc == 1) {
                    add(property(name, 3), args[0]);
                    return null;
                }
            }
            throw new UnsupportedOperationException("Configuration views have no method " + method);
        }

        private String property(String methodName, int prefix) {
            return Character.toLowerCase(methodName.charAt(prefix)) + methodName.substring(prefix + 1);
        }

        private Object get(String property, Class type) {
            if (type.isArray()) {
                List children = children(element, property);
                if (children.isEmpty()) {
                    return null;
                }
                Class component = type.getComponentType();
                Object result = Array.newInstance(component, children.size());
                for (int i = 0; i < children.size(); i++) {
                    Element child = (Element) children.get(i);
                    Array.set(result, i, isScalar(component) ? convert(child.getTextContent(), component) : view(child, component));
                }
                return result;
            }
            if (isScalar(type)) {
                String text = null;
                if (element.hasAttribute(property)) {
                    text = element.getAttribute(property);
                } else {
                    List children = children(element, property);
                    if (!children.isEmpty()) {
                        text = ((Element) children.get(0)).getTextContent();
                    }
                }
                if (text == null) {
                    if (type.isPrimitive()) {
                        throw new IllegalStateException("Missing value '" + property + "' in <" + element.getTagName() + "> of " + file);
                    }
                    return null;
                }
                return convert(text, type);
            }
            List children = children(element, property);
            return children.isEmpty() ? null : view((Element) children.get(0), type);
        }

        private void set(String property, Object value) {
            dirty = true;
            if (value == null) {
                removeAttributeAndChildren(property);
            } else if (value.getClass().isArray()) {
                removeAttributeAndChildren(property);
                for (int i = 0; i < Array.getLength(value); i++) {
                    add(property, Array.get(value, i));
                }
            } else if (isScalar(value.getClass())) {
                List children = children(element, property);
                if (!element.hasAttribute(property) && !children.isEmpty()) {
                    ((Element) children.get(0)).setTextContent(String.valueOf(value));
                } else {
                    element.setAttribute(property, String.valueOf(value));
                }
            } else {
                Element child = adopt(elementOf(value), property);
                List children = children(element, property);
                if (children.isEmpty()) {
                    element.appendChild(child);
                } else if (children.get(0) != child) {
                    element.replaceChild(child, (Element) children.get(0));
                }
            }
        }

        private void add(String property, Object value) {
            dirty = true;
            if (isScalar(value.getClass())) {
                Element child = document.createElement(property);
                child.setTextContent(String.valueOf(value));
                element.appendChild(child);
            } else {
                element.appendChild(adopt(elementOf(value), property));
            }
        }

        private Element adopt(Element child, String property) {
            if (child.getOwnerDocument() != document) {
                child = (Element) document.importNode(child, true);
            }
            if (!child.getTagName().equals(property)) {
                throw new IllegalArgumentException("Element <" + child.getTagName() + "> cannot be set as '" + property + "'");
            }
            return child;
        }

        private void removeChildren(String property) {
            List children = children(element, property);
            for (int i = 0; i < children.size(); i++) {
                element.removeChild((Node) children.get(i));
            }
        }

        private void removeAttributeAndChildren(String property) {
            element.removeAttribute(property);
            removeChildren(property);
        }
    }
}
