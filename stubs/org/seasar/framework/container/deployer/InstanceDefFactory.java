/* Stand-in for Seasar2's org.seasar.framework.container.deployer.InstanceDefFactory: the instance types a creator can give its components. */
package org.seasar.framework.container.deployer;

import org.seasar.framework.container.annotation.tiger.InstanceType;

public final class InstanceDefFactory {

    public static final InstanceDef SINGLETON = new InstanceDef(InstanceType.SINGLETON);

    public static final InstanceDef PROTOTYPE = new InstanceDef(InstanceType.PROTOTYPE);

    public static final InstanceDef REQUEST = new InstanceDef(InstanceType.REQUEST);

    /**
     * Seasar2 also offers APPLICATION and OUTER, and its InstanceDef is an interface.
     */
    public static final InstanceDef SESSION = new InstanceDef(InstanceType.SESSION);

    private InstanceDefFactory() {
    }
}
