/*
 * Stand-in for Seasar2's org.seasar.framework.container.customizer.AspectCustomizer: puts interceptor components
 * (by name, outermost first) on the public methods of the components a creator registers.
 */
package org.seasar.framework.container.customizer;

import java.util.ArrayList;
import java.util.List;

import org.seasar.framework.container.ComponentDef;

public class AspectCustomizer {

    private final List<String> interceptorNames = new ArrayList<String>();

    public void addInterceptorName(String interceptorName) {
        interceptorNames.add(interceptorName);
    }

    public void customize(ComponentDef componentDef) {
        for (String name : interceptorNames) {
            // Seasar2 also accepts a pointcut; this stub always passes null.
            componentDef.addAspect(name, null);
        }
    }
}
