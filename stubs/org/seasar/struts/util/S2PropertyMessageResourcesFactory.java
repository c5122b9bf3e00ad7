/* Stand-in for SAStruts' org.seasar.struts.util.S2PropertyMessageResourcesFactory: makes S2PropertyMessageResources. */
package org.seasar.struts.util;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class S2PropertyMessageResourcesFactory extends MessageResourcesFactory {

    private static final long serialVersionUID = 1L;

    @Override
    public MessageResources createResources(String config) {
        return new S2PropertyMessageResources(this, config);
    }
}
