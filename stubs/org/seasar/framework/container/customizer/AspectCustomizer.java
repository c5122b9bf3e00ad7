/*
 * Stand-in for Seasar2's org.seasar.framework.container.customizer.AspectCustomizer: puts interceptor components
 * (by name, outermost first) on the components a creator registers, on the public methods matching the pointcut.
 */
package org.seasar.framework.container.customizer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.seasar.framework.container.ComponentDef;

public class AspectCustomizer {

    private final List<String> interceptorNames = new ArrayList<String>();

    private Pattern pointcut;

    public void addInterceptorName(String interceptorName) {
        interceptorNames.add(interceptorName);
    }

    public void setInterceptorName(String interceptorName) {
        interceptorNames.add(interceptorName);
    }

    /** A regular expression matched against method names; all public methods if not set. */
    public void setPointcut(String pointcut) {
        this.pointcut = Pattern.compile(pointcut);
    }

    public void customize(ComponentDef componentDef) {
        for (String name : interceptorNames) {
            componentDef.addAspect(name, pointcut);
        }
    }
}
