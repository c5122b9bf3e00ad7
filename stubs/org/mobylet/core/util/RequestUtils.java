/* Stand-in for mobylet's org.mobylet.core.util.RequestUtils: only extended by the project, which adds its own helpers. */
package org.mobylet.core.util;

public class RequestUtils {
}
