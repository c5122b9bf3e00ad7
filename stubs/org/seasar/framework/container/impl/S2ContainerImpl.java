/*
 * Stand-in for Seasar2's S2ContainerImpl with SMART deploy: holds the components of the dicon files and those
 * registered by the naming convention, makes them per instance type, injects their fields and puts interceptors
 * on them through javassist proxy subclasses.
 */
package org.seasar.framework.container.impl;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.Proxy;
import javassist.util.proxy.ProxyFactory;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.beanutils.ConvertUtils;
import org.seasar.framework.aop.annotation.Interceptor;
import org.seasar.framework.container.ComponentDef;
import org.seasar.framework.container.ComponentNotFoundRuntimeException;
import org.seasar.framework.container.ExternalContext;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.InitMethod;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.container.creator.ComponentCreatorImpl;
import org.seasar.framework.convention.NamingConvention;
import org.seasar.framework.log.Logger;

public class S2ContainerImpl implements S2Container {

    private static final Logger logger = Logger.getLogger(S2ContainerImpl.class);

    private final List<ComponentDef> componentDefs = new ArrayList<ComponentDef>();

    private final Map<String, ComponentDef> componentDefsByName = new HashMap<String, ComponentDef>();

    private final ExternalContextImpl externalContext = new ExternalContextImpl();

    /** Fully made singletons. */
    private final Map<ComponentDef, Object> singletons = new ConcurrentHashMap<ComponentDef, Object>();

    /** Singletons being injected (so that components referring to each other resolve); guarded by itself. */
    private final Map<ComponentDef, Object> singletonsInCreation = new HashMap<ComponentDef, Object>();

    private final Map<ComponentDef, Class<?>> proxyClasses = new ConcurrentHashMap<ComponentDef, Class<?>>();

    private final Map<ComponentDef, Map<String, List<String>>> chainsByDef =
            new ConcurrentHashMap<ComponentDef, Map<String, List<String>>>();

    public S2ContainerImpl() {
        registerBuiltin("container", S2Container.class, () -> this);
        registerBuiltin("externalContext", ExternalContext.class, () -> externalContext);
        registerBuiltin("request", HttpServletRequest.class, () -> externalContext.getRequest());
        registerBuiltin("response", HttpServletResponse.class, () -> externalContext.getResponse());
        registerBuiltin("session", HttpSession.class, () -> externalContext.getSession());
        registerBuiltin("application", ServletContext.class, () -> externalContext.getApplication());
        registerBuiltin("requestScope", Map.class, () -> externalContext.getRequestMap());
        registerBuiltin("sessionScope", Map.class, () -> externalContext.getSessionMap());
    }

    private void registerBuiltin(String name, Class<?> type, java.util.function.Supplier<Object> factory) {
        ComponentDef def = new ComponentDef(type, name);
        def.setInstanceType(InstanceType.PROTOTYPE);
        def.setFactory(factory);
        register(def);
    }

    /** Adds a component (before the container is in use); a second component under the same name is refused. */
    public void register(ComponentDef def) {
        // A name registered twice fails here, at registration, with IllegalStateException. Seasar2
        // instead keeps both definitions and fails only when that name is looked up, with
        // TooManyRegistrationRuntimeException.
        String name = def.getComponentName();
        if (name != null) {
            if (componentDefsByName.containsKey(name)) {
                throw new IllegalStateException("component name registered twice: " + name);
            }
            componentDefsByName.put(name, def);
        }
        componentDefs.add(def);
    }

    /**
     * Registers, through each ComponentCreatorImpl component, the classes of its package under the root packages of
     * its NamingConvention (root.service for the "Service" creator...). Names taken in the dicon files stay as they are.
     */
    public void init() {
        List<ComponentCreatorImpl> creators = new ArrayList<ComponentCreatorImpl>();
        for (ComponentDef def : new ArrayList<ComponentDef>(componentDefs)) {
            if (ComponentCreatorImpl.class.isAssignableFrom(def.getComponentClass())) {
                creators.add((ComponentCreatorImpl) getInstance(def));
            }
        }
        Set<String> packages = new LinkedHashSet<String>();
        for (ComponentCreatorImpl creator : creators) {
            NamingConvention convention = creator.getNamingConvention();
            for (String root : convention.getRootPackageNames()) {
                packages.add(root + "." + convention.fromSuffixToPackageName(creator.getNameSuffix()));
            }
        }
        ClassLoader loader = classLoader();
        for (String packageName : packages) {
            for (String className : findClassNames(loader, packageName)) {
                Class<?> c;
                try {
                    c = Class.forName(className, false, loader);
                } catch (ClassNotFoundException | LinkageError e) {
                    logger.info("skipped " + className + ": " + e);
                    continue;
                }
                for (ComponentCreatorImpl creator : creators) {
                    ComponentDef def = creator.createComponentDef(c);
                    if (def != null) {
                        if (!componentDefsByName.containsKey(def.getComponentName())) {
                            register(def);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void destroy() {
        // Only the cached singletons are dropped, and no destroy method of any component is
        // called. Seasar2 runs the destroy methods declared in the dicon files or marked
        // @DestroyMethod.
        singletons.clear();
    }

    // ---------------------------------------------------------------- S2Container

    public Object getComponent(Object componentKey) {
        ComponentDef def = findComponentDef(componentKey);
        if (def == null) {
            throw new ComponentNotFoundRuntimeException(componentKey);
        }
        return getInstance(def);
    }

    public boolean hasComponentDef(Object componentKey) {
        return findComponentDef(componentKey) != null;
    }

    public S2Container getRoot() {
        return this;
    }

    public ExternalContext getExternalContext() {
        return externalContext;
    }

    public void injectDependency(Object outerComponent) {
        inject(outerComponent, realClass(outerComponent.getClass()), null, Collections.<String> emptySet());
    }

    // ---------------------------------------------------------------- lookup

    public ComponentDef getComponentDef(Object componentKey) {
        ComponentDef def = findComponentDef(componentKey);
        if (def == null) {
            throw new ComponentNotFoundRuntimeException(componentKey);
        }
        return def;
    }

    /**
     * By name (String) or by class: the instantiable component of exactly that class, else the only one assignable
     * to it; null if none or several.
     */
    public ComponentDef findComponentDef(Object componentKey) {
        if (componentKey instanceof String) {
            return componentDefsByName.get(componentKey);
        }
        Class<?> type = (Class<?>) componentKey;
        List<ComponentDef> exact = new ArrayList<ComponentDef>();
        List<ComponentDef> assignable = new ArrayList<ComponentDef>();
        for (ComponentDef def : componentDefs) {
            Class<?> c = def.getComponentClass();
            if (def.getFactory() == null && (c.isInterface() || Modifier.isAbstract(c.getModifiers()))) {
                continue; // registered but not instantiable (an abstract class of the cache package)
            }
            if (def.getComponentClass() == type) {
                exact.add(def);
            }
            if (type.isAssignableFrom(def.getComponentClass())) {
                assignable.add(def);
            }
        }
        // A class key that fits several components gives null here, so getComponent throws
        // ComponentNotFoundRuntimeException. Seasar2 throws TooManyRegistrationRuntimeException
        // for such a key.
        return exact.size() == 1 ? exact.get(0) : assignable.size() == 1 ? assignable.get(0) : null;
    }

    /** The component of a definition, made or found according to its instance type. */
    public Object getInstance(ComponentDef def) {
        String name = def.getComponentName();
        switch (def.getInstanceType()) {
        case SINGLETON:
            return getSingleton(def);
        case REQUEST: {
            HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
            if (request == null) {
                return create(def, null);
            }
            Object component = request.getAttribute(name);
            return component != null ? component : create(def, c -> request.setAttribute(name, c));
        }
        case SESSION: {
            HttpSession session = (HttpSession) externalContext.getSession();
            if (session == null) {
                return create(def, null);
            }
            Object component = session.getAttribute(name);
            return component != null ? component : create(def, c -> session.setAttribute(name, c));
        }
        default:
            return create(def, null);
        }
    }

    private Object getSingleton(ComponentDef def) {
        Object component = singletons.get(def);
        if (component != null) {
            return component;
        }
        synchronized (singletonsInCreation) {
            component = singletons.get(def);
            if (component == null) {
                component = singletonsInCreation.get(def);
            }
            if (component == null) {
                try {
                    component = create(def, c -> singletonsInCreation.put(def, c));
                } finally {
                    singletonsInCreation.remove(def);
                }
                singletons.put(def, component);
            }
            return component;
        }
    }

    // ---------------------------------------------------------------- creation

    /** Makes the instance, stores it (before injection, for components referring to each other), then sets it up. */
    private Object create(ComponentDef def, java.util.function.Consumer<Object> store) {
        if (def.getFactory() != null) {
            Object component = def.getFactory().get();
            if (store != null && component != null) {
                store.accept(component);
            }
            return component;
        }
        Object component = instantiate(def);
        if (store != null) {
            store.accept(component);
        }
        for (Map.Entry<String, Object> e : def.getProperties().entrySet()) {
            setProperty(component, e.getKey(), evaluate(e.getValue()));
        }
        inject(component, def.getComponentClass(), def, def.getProperties().keySet());
        for (ComponentDef.InitMethodDef m : def.getInitMethods()) {
            Object[] args = evaluateAll(m.args);
            invoke(component, findMethod(component.getClass(), m.methodName, args), args);
        }
        for (Method m : def.getComponentClass().getMethods()) {
            if (m.isAnnotationPresent(InitMethod.class) && m.getParameterTypes().length == 0) {
                invoke(component, m, new Object[0]);
            }
        }
        return component;
    }

    private Object instantiate(ComponentDef def) {
        Class<?> c = def.getComponentClass();
        if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
            throw new IllegalStateException("cannot instantiate " + def);
        }
        Object[] args = evaluateAll(def.getArgs());
        Constructor<?> ctor = def.getArgs().isEmpty() ? autowiredConstructor(c) : findConstructor(c, args);
        if (def.getArgs().isEmpty()) {
            Class<?>[] types = ctor.getParameterTypes();
            args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = getInstance(findComponentDef(types[i]));
            }
        }
        args = convertAll(args, ctor.getParameterTypes());
        Map<String, List<String>> chains = chainsByDef.computeIfAbsent(def, this::interceptorChains);
        try {
            if (chains.isEmpty()) {
                return ctor.newInstance(args);
            }
            Class<?> proxyClass = proxyClasses.computeIfAbsent(def, d -> {
                ProxyFactory factory = new ProxyFactory();
                factory.setSuperclass(c);
                factory.setFilter(m -> chains.containsKey(signature(m)));
                return factory.createClass();
            });
            Object proxy = proxyClass.getConstructor(ctor.getParameterTypes()).newInstance(args);
            ((Proxy) proxy).setHandler(new AspectHandler(chains));
            return proxy;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot instantiate " + def, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate " + def, e);
        }
    }

    /** The public no-argument constructor, else the first public one whose parameters are all components. */
    private Constructor<?> autowiredConstructor(Class<?> c) {
        Constructor<?>[] ctors = c.getConstructors();
        for (Constructor<?> ctor : ctors) {
            if (ctor.getParameterTypes().length == 0) {
                return ctor;
            }
        }
        for (Constructor<?> ctor : ctors) {
            boolean ok = true;
            for (Class<?> type : ctor.getParameterTypes()) {
                ok &= findComponentDef(type) != null;
            }
            if (ok) {
                return ctor;
            }
        }
        throw new IllegalStateException("no usable public constructor in " + c.getName());
    }

    private Constructor<?> findConstructor(Class<?> c, Object[] args) {
        for (Constructor<?> ctor : c.getConstructors()) {
            if (accepts(ctor.getParameterTypes(), args)) {
                return ctor;
            }
        }
        throw new IllegalStateException("no public constructor of " + c.getName() + " takes " + Arrays.toString(args));
    }

    // ---------------------------------------------------------------- injection

    /**
     * Public and @Resource fields: the component named like the field if its type fits, else the only component of
     * the field's type. Public setters: the component named like the property. Values not found leave the field.
     */
    private void inject(Object component, Class<?> realClass, ComponentDef self, Set<String> skip) {
        for (Class<?> c = realClass; c != null && !isLibraryClass(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Resource resource = f.getAnnotation(Resource.class);
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || (!Modifier.isPublic(mod) && resource == null)
                        || skip.contains(f.getName())) {
                    continue;
                }
                String name = resource != null && resource.name().length() > 0 ? resource.name() : f.getName();
                Object value = lookup(name, f.getType(), self);
                if (value != null) {
                    try {
                        f.setAccessible(true);
                        f.set(component, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot set " + f, e);
                    }
                }
            }
        }
        for (Method m : realClass.getMethods()) {
            String methodName = m.getName();
            if (methodName.length() > 3 && methodName.startsWith("set") && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !isLibraryClass(m.getDeclaringClass())) {
                String property = NamingConvention.decapitalize(methodName.substring(3));
                ComponentDef def = skip.contains(property) ? null : findComponentDef(property);
                if (def != null && def != self && m.getParameterTypes()[0].isAssignableFrom(def.getComponentClass())) {
                    Object value = getInstance(def);
                    if (value != null) {
                        invoke(component, m, new Object[] { value });
                    }
                }
            }
        }
    }

    private Object lookup(String name, Class<?> type, ComponentDef self) {
        ComponentDef def = findComponentDef(name);
        if (def == null || def == self || !type.isAssignableFrom(def.getComponentClass())) {
            def = type.isPrimitive() || type == String.class || type == Object.class ? null : findComponentDef(type);
        }
        return def == null || def == self ? null : getInstance(def);
    }

    private static boolean isLibraryClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("junit.")
                || name.startsWith("org.junit.");
    }

    private static Class<?> realClass(Class<?> c) {
        while (ProxyFactory.isProxyClass(c)) {
            c = c.getSuperclass();
        }
        return c;
    }

    // ---------------------------------------------------------------- aspects

    /**
     * Method signature -> interceptor component names, outermost first: the def's aspects, then one per annotation
     * of the method whose type is marked @Interceptor (named after the annotation: OperationHistoryAno ->
     * "operationHistoryAno"). Only public, non-final, non-bridge instance methods not declared by Object.
     */
    private Map<String, List<String>> interceptorChains(ComponentDef def) {
        Map<String, List<String>> chains = new LinkedHashMap<String, List<String>>();
        for (Method m : def.getComponentClass().getMethods()) {
            int mod = m.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || m.isBridge() || m.isSynthetic()
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            List<String> names = new ArrayList<String>();
            for (ComponentDef.Aspect aspect : def.getAspects()) {
                if (aspect.pointcut == null || aspect.pointcut.matcher(m.getName()).matches()) {
                    names.add(aspect.interceptorName);
                }
            }
            for (Annotation a : m.getAnnotations()) {
                if (a.annotationType().isAnnotationPresent(Interceptor.class)) {
                    names.add(NamingConvention.decapitalize(a.annotationType().getSimpleName()));
                }
            }
            if (!names.isEmpty()) {
                chains.put(signature(m), names);
            }
        }
        return chains;
    }

    private static String signature(Method m) {
        return m.getName() + Arrays.toString(m.getParameterTypes());
    }

    /** Runs the interceptors of a proxied method (looked up by name on each call), then the method itself. */
    private class AspectHandler implements MethodHandler {

        private final Map<String, List<String>> chains;

        AspectHandler(Map<String, List<String>> chains) {
            this.chains = chains;
        }

        public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {
            List<String> names = chains.get(signature(thisMethod));
            MethodInterceptor[] interceptors = new MethodInterceptor[names == null ? 0 : names.size()];
            for (int i = 0; i < interceptors.length; i++) {
                interceptors[i] = (MethodInterceptor) getComponent(names.get(i));
            }
            return new Invocation(self, thisMethod, proceed, args, interceptors).proceed();
        }
    }

    private static class Invocation implements MethodInvocation {

        private final Object target;

        private final Method method;

        private final Method proceedMethod;

        private final Object[] arguments;

        private final MethodInterceptor[] interceptors;

        private int index;

        Invocation(Object target, Method method, Method proceedMethod, Object[] arguments,
                MethodInterceptor[] interceptors) {
            this.target = target;
            this.method = method;
            this.proceedMethod = proceedMethod;
            this.arguments = arguments;
            this.interceptors = interceptors;
        }

        public Method getMethod() {
            return method;
        }

        public Object[] getArguments() {
            return arguments;
        }

        public Object getThis() {
            return target;
        }

        public java.lang.reflect.AccessibleObject getStaticPart() {
            return method;
        }

        public Object proceed() throws Throwable {
            if (index < interceptors.length) {
                return interceptors[index++].invoke(this);
            }
            try {
                return proceedMethod.invoke(target, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    // ---------------------------------------------------------------- dicon values

    private static final Pattern STATIC_FIELD = Pattern.compile("@([\\w.$]+)@(\\w+)");

    private static final Pattern METHOD_CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");

    /**
     * A dicon value: a nested ComponentDef, or an expression: "string", true, false, null, a number,
     * @pkg.Class@FIELD, component.method("literal", ...), or a component name.
     */
    public Object evaluate(Object value) {
        if (value instanceof ComponentDef) {
            return getInstance((ComponentDef) value);
        }
        // Only the forms tested below are parsed, and anything else throws IllegalStateException.
        // Seasar2 evaluates dicon expressions with OGNL, so an expression it accepts can still
        // fail in this stub.
        String expr = ((String) value).trim();
        if (expr.length() >= 2 && expr.startsWith("\"") && expr.endsWith("\"")) {
            return expr.substring(1, expr.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        if (expr.equals("true") || expr.equals("false")) {
            return Boolean.valueOf(expr);
        }
        if (expr.equals("null")) {
            return null;
        }
        if (expr.matches("-?\\d+")) {
            long l = Long.parseLong(expr);
            return l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l);
        }
        if (expr.matches("-?\\d+\\.\\d+")) {
            return Double.valueOf(expr);
        }
        Matcher m = STATIC_FIELD.matcher(expr);
        if (m.matches()) {
            try {
                return Class.forName(m.group(1), true, classLoader()).getField(m.group(2)).get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot evaluate " + expr, e);
            }
        }
        m = METHOD_CALL.matcher(expr);
        if (m.matches()) {
            Object target = getComponent(m.group(1));
            List<Object> args = new ArrayList<Object>();
            for (String arg : m.group(3).trim().isEmpty() ? new String[0] : m.group(3).split(",")) {
                args.add(evaluate(arg));
            }
            Object[] argArray = args.toArray();
            return invoke(target, findMethod(target.getClass(), m.group(2), argArray), argArray);
        }
        if (expr.matches("\\w+")) {
            return getComponent(expr);
        }
        throw new IllegalStateException("unsupported dicon expression: " + expr);
    }

    private Object[] evaluateAll(List<Object> values) {
        Object[] result = new Object[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = evaluate(values.get(i));
        }
        return result;
    }

    /** Through the public setter "set" + Name, else the public field. */
    private void setProperty(Object component, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : component.getClass().getMethods()) {
            if (m.getName().equals(setter) && accepts(m.getParameterTypes(), new Object[] { value })) {
                invoke(component, m, new Object[] { value });
                return;
            }
        }
        try {
            Field f = component.getClass().getField(name);
            f.set(component, convert(value, f.getType()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no property " + name + " on " + component.getClass().getName(), e);
        }
    }

    private static Method findMethod(Class<?> c, String name, Object[] args) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                return m;
            }
        }
        throw new IllegalStateException("no public method " + name + " of " + c.getName() + " takes "
                + Arrays.toString(args));
    }

    private static Object invoke(Object target, Method m, Object[] args) {
        try {
            return m.invoke(target, convertAll(args, m.getParameterTypes()));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("failed: " + m, cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot call " + m, e);
        }
    }

    /** Whether the values fit the parameter types, as they are or converted from a String or number. */
    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object a = args[i];
            Class<?> t = wrap(types[i]);
            if (a == null ? types[i].isPrimitive()
                    : !t.isInstance(a) && !((a instanceof String || a instanceof Number)
                            && (t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class))) {
                return false;
            }
        }
        return true;
    }

    private static Object[] convertAll(Object[] args, Class<?>[] types) {
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = convert(args[i], types[i]);
        }
        return result;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || wrap(type).isInstance(value)) {
            return value;
        }
        return ConvertUtils.convert(value.toString(), type);
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return java.lang.invoke.MethodType.methodType(type).wrap().returnType();
    }

    // ---------------------------------------------------------------- class path scan

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : S2ContainerImpl.class.getClassLoader();
    }

    /** Names of the top-level classes in a package and its sub-packages, from directories and jars. */
    private static Set<String> findClassNames(ClassLoader loader, String packageName) {
        Set<String> names = new LinkedHashSet<String>();
        String path = packageName.replace('.', '/');
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    collect(new File(url.toURI()), packageName, names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection con = (JarURLConnection) url.openConnection();
                    con.setUseCaches(false);
                    try (JarFile jar = con.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                            String entry = e.nextElement().getName();
                            if (entry.startsWith(path + "/") && entry.endsWith(".class") && !entry.contains("$")) {
                                names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot scan package " + packageName, e);
        }
        return names;
    }

    private static void collect(File dir, String packageName, Set<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String fileName = f.getName();
            if (f.isDirectory()) {
                collect(f, packageName + "." + fileName, names);
            } else if (fileName.endsWith(".class") && !fileName.contains("$")) {
                names.add(packageName + "." + fileName.substring(0, fileName.length() - 6));
            }
        }
    }
}
