/*
 * Treats content as a trial only when it is not bought: for charge mode 3, or for mode 2 when a
 * member is logged in with type 2.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.VVPApplication;

public class ChargeUtil {

    public static boolean isTrail(boolean isBuy, int chargeMode) {
        return !isBuy && (chargeMode == 3 || (chargeMode == 2 && VVPApplication.instance.member != null && VVPApplication.instance.member.type == 2));
    }
}
