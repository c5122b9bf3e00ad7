/*
 * Stand-in for Seasar2's org.seasar.dao.unit.S2DaoTestCase: a JUnit 3 TestCase whose setUp() calls include(dicon)
 * to build the container (SingletonS2ContainerFactory; kept for the following tests while the path is the same).
 * After setUp() the fields of the test are injected (public and @Resource ones, then any other field named after a
 * component); a test whose name ends with "Tx" runs in
 * a transaction that is rolled back afterwards.
 */
package org.seasar.dao.unit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.transaction.TransactionManager;

import junit.framework.TestCase;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public abstract class S2DaoTestCase extends TestCase {

    public S2DaoTestCase() {
    }

    public S2DaoTestCase(String name) {
        super(name);
    }

    /** Builds the container from a dicon file on the class path (app.dicon). */
    protected void include(String path) {
        if (SingletonS2ContainerFactory.hasContainer() && !path.equals(SingletonS2ContainerFactory.getConfigPath())) {
            SingletonS2ContainerFactory.destroy();
        }
        SingletonS2ContainerFactory.setConfigPath(path);
        SingletonS2ContainerFactory.init();
    }

    protected S2Container getContainer() {
        return SingletonS2ContainerFactory.getContainer();
    }

    public void runBare() throws Throwable {
        Throwable failure = null;
        setUp();
        try {
            if (SingletonS2ContainerFactory.hasContainer()) {
                getContainer().injectDependency(this);
                bindFieldsByName();
            }
            if (getName() != null && getName().endsWith("Tx")) {
                runTestInTransaction();
            } else {
                runTest();
            }
        } catch (Throwable t) {
            failure = t;
        } finally {
            try {
                tearDown();
            } catch (Throwable t) {
                if (failure == null) {
                    failure = t;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private void bindFieldsByName() throws IllegalAccessException {
        for (Class<?> c = getClass(); c != S2DaoTestCase.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && getContainer().hasComponentDef(field.getName())) {
                    field.setAccessible(true);
                    if (field.get(this) == null) {
                        field.set(this, getContainer().getComponent(field.getName()));
                    }
                }
            }
        }
    }

    private void runTestInTransaction() throws Throwable {
        TransactionManager tm = (TransactionManager) getContainer().getComponent(TransactionManager.class);
        tm.begin();
        try {
            runTest();
        } finally {
            if (tm.getTransaction() != null) {
                tm.rollback();
            }
        }
    }
}
