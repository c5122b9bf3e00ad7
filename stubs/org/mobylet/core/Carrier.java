/* Stand-in for mobylet's org.mobylet.core.Carrier: the Japanese mobile carriers told apart by User-Agent. */
package org.mobylet.core;

public enum Carrier {
    DOCOMO, AU, SOFTBANK, OTHER
}
