/* Stand-in for Seasar2's org.seasar.framework.container.annotation.tiger.InstanceType: the lifetimes a component can have. */
package org.seasar.framework.container.annotation.tiger;

public enum InstanceType {
    /**
     * Seasar2 also has APPLICATION and OUTER.
     */
    SINGLETON, PROTOTYPE, REQUEST, SESSION
}
