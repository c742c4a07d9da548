/*
 * Classifies the running app by comparing the appType number in the application's appInfo against
 * fixed codes, so every call reads the shared application instance. isAbsoluteStoreApp and
 * isSameApp test a passed-in value instead.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.VVPApplication;

public class AppTypeHelper {


    public static boolean isStoreApp() {

        int appType = VVPApplication.instance.appInfo.appType;

        // Code 5 also counts as a store app, so a light store app passes both isStoreApp and
        // isLightStoreApp.
        return appType == 3 || appType == 5;
    }

    public static boolean isSingleApp() {

        return VVPApplication.instance.appInfo.appType == 1;
    }


    public static boolean isSetApp() {

        return VVPApplication.instance.appInfo.appType == 2;
    }

    public static boolean isPackageApp() {

        return VVPApplication.instance.appInfo.appType == 4;
    }


    public static boolean isLightStoreApp() {

        return VVPApplication.instance.appInfo.appType == 5;
    }

    public static boolean isMicroLibApp() {

        return VVPApplication.instance.appInfo.appType == 9;
    }

    /**
     * 是否是单本应用或者套装应用
     * @return boolean
     */
    public static boolean isSingleOrPackage() {
        return VVPApplication.instance.appInfo.appType == 1 || VVPApplication.instance.appInfo.appType == 4;
    }

    /**
     * Unlike isStoreApp, only code 3 matches here, so code 5 is excluded.
     */
    public static boolean isAbsoluteStoreApp(int appType) {
        return appType == 3;
    }

    public static boolean isSameApp(int appId) {
        return appId == 1557048431;
    }

}
