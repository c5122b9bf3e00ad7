/*
 * Stand-in for Seasar2's org.seasar.framework.container.factory.S2ContainerFactory: builds a container from a dicon
 * file on the class path. The dicon subset read here:
 *   <components> holding <include path="x.dicon"/> and <component name=".." class=".." instance="..">;
 *   inside a component: <arg>, <property name="..">, <initMethod name=".."><arg>..</arg></initMethod>,
 *   each holding an expression (see S2ContainerImpl.evaluate) or a nested <component>.
 * Included files are merged into one container; each file is read once.
 */
package org.seasar.framework.container.factory;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.seasar.framework.container.ComponentDef;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.container.impl.S2ContainerImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class S2ContainerFactory {

    private S2ContainerFactory() {
    }

    public static S2ContainerImpl create(String path) {
        S2ContainerImpl container = new S2ContainerImpl();
        include(container, path, new HashSet<String>());
        container.init();
        return container;
    }

    private static void include(S2ContainerImpl container, String path, Set<String> included) {
        if (!included.add(path)) {
            return;
        }
        Element root;
        try (InputStream in = classLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("dicon not found on the class path: " + path);
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            root = builder.parse(in).getDocumentElement();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element el = (Element) n;
            if (el.getTagName().equals("include")) {
                // The included file's components are registered in this same container, whereas
                // Seasar2 makes each included dicon a child container of the one that includes it.
                include(container, el.getAttribute("path"), included);
            } else if (el.getTagName().equals("component")) {
                container.register(readComponent(el));
            }
        }
    }

    private static ComponentDef readComponent(Element el) {
        Class<?> componentClass;
        try {
            // A class attribute is always required here, whereas Seasar2 also accepts a component
            // without one, whose body expression makes the instance.
            componentClass = Class.forName(el.getAttribute("class"), true, classLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("component class not found: " + el.getAttribute("class"), e);
        }
        String name = el.getAttribute("name");
        ComponentDef def = new ComponentDef(componentClass, name.isEmpty() ? null : name);
        if (!el.getAttribute("instance").isEmpty()) {
            // Only the four InstanceType names work here, so other Seasar2 values such as outer or
            // application make valueOf throw IllegalArgumentException.
            def.setInstanceType(InstanceType.valueOf(el.getAttribute("instance").toUpperCase()));
        }
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element child = (Element) n;
            if (child.getTagName().equals("arg")) {
                def.getArgs().add(readValue(child));
            } else if (child.getTagName().equals("property")) {
                def.getProperties().put(child.getAttribute("name"), readValue(child));
            } else if (child.getTagName().equals("initMethod")) {
                ComponentDef.InitMethodDef method = new ComponentDef.InitMethodDef(child.getAttribute("name"));
                for (Node a = child.getFirstChild(); a != null; a = a.getNextSibling()) {
                    if (a instanceof Element && ((Element) a).getTagName().equals("arg")) {
                        method.args.add(readValue((Element) a));
                    }
                }
                def.getInitMethods().add(method);
            }
        }
        return def;
    }

    /** A nested <component> as a ComponentDef, else the element's text as an expression. */
    private static Object readValue(Element el) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("component")) {
                return readComponent((Element) n);
            }
        }
        return el.getTextContent().trim();
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : S2ContainerFactory.class.getClassLoader();
    }
}
