/*
 * Maps a Mobylet request's carrier and smartphone type to an integer code for callers.
 */
package jp.ralnovio.sinaburocast.common.util;

import org.mobylet.core.Carrier;
import org.mobylet.core.Mobylet;
import org.mobylet.core.type.SmartPhoneType;

/**
 * リクエストに関するユーティリティークラスを定義するクラス。
 *
 *
 */
public class RequestUtils extends org.mobylet.core.util.RequestUtils {
	
	public static Integer getCarrierType(Mobylet mobylet) {
		final Carrier carrier = mobylet.getCarrier();
        // DOCOMO, AU and SOFTBANK all give 2; OTHER gives 1 when there is no smartphone type and 3
        // for iPhone or Android.
        switch (carrier) {
        case DOCOMO:
        	return 2;
        case AU:
        	return 2;
        case SOFTBANK:
        	return 2;
        case OTHER:
            SmartPhoneType type = mobylet.getSmartPhoneType();
            if (type == null) {
				return 1;
			}
            if (type == SmartPhoneType.IPHONE) {
				return 3;
			}
            if (type == SmartPhoneType.ANDROID) {
				return 3;
			}
        }
        // Reached for any other smartphone type under OTHER, or for any carrier constant not
        // listed, so callers must handle null.
        return null;
	}
}
