/* Stand-in for mobylet's org.mobylet.core.Mobylet: the device of a request, from its User-Agent. */
package org.mobylet.core;

import org.mobylet.core.type.SmartPhoneType;

public class Mobylet {

    private final String userAgent;

    public Mobylet(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    /** DOCOMO ("DoCoMo"), AU ("KDDI", "UP.Browser"), SOFTBANK ("SoftBank", "Vodafone", "J-PHONE"), else OTHER. */
    public Carrier getCarrier() {
        if (userAgent.startsWith("DoCoMo")) {
            return Carrier.DOCOMO;
        }
        if (userAgent.startsWith("KDDI") || userAgent.startsWith("UP.Browser")) {
            return Carrier.AU;
        }
        if (userAgent.startsWith("SoftBank") || userAgent.startsWith("Vodafone")
                || userAgent.startsWith("J-PHONE")) {
            return Carrier.SOFTBANK;
        }
        return Carrier.OTHER;
    }

    /** IPHONE for iPhone and iPod (not iPad), ANDROID for Android, else null. */
    public SmartPhoneType getSmartPhoneType() {
        if ((userAgent.contains("iPhone") || userAgent.contains("iPod")) && !userAgent.contains("iPad")) {
            return SmartPhoneType.IPHONE;
        }
        if (userAgent.contains("Android")) {
            return SmartPhoneType.ANDROID;
        }
        return null;
    }
}
