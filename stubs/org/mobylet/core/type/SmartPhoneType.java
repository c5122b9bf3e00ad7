/* Stand-in for mobylet's org.mobylet.core.type.SmartPhoneType: the smartphone kinds told apart by User-Agent. */
package org.mobylet.core.type;

public enum SmartPhoneType {
    IPHONE, ANDROID
}
