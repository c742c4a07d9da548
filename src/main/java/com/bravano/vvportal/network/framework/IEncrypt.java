/*
 * Encoder whose encrypt output replaces the plain query string in NetworkUtil.buildGetUrl.
 */
package com.bravano.vvportal.network.framework;

import java.util.Map;

public interface IEncrypt {
    String encrypt(String s, Map<String, String> params);

    String dencrypt(String s);
}
