/*
 * Holds only a private method with an empty body.
 */
package com.bravano.vvportal.image;

public class VVPImageLoader {

    private void test(){
    }

}
