/* Stand-in for Seasar2's org.seasar.framework.container.deployer.InstanceDef: one of the instance types of InstanceDefFactory. */
package org.seasar.framework.container.deployer;

import org.seasar.framework.container.annotation.tiger.InstanceType;

public final class InstanceDef {

    private final InstanceType type;

    InstanceDef(InstanceType type) {
        this.type = type;
    }

    public InstanceType getType() {
        return type;
    }

    public String toString() {
        return type.name().toLowerCase();
    }
}
