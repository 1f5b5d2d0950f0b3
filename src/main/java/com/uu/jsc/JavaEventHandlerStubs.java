/*
 * Static versions of four JavaEventHandler operations that do nothing, each taking the handler as
 * first argument.
 */
package com.uu.jsc;

import com.uu.model.AdModel;

public abstract class JavaEventHandlerStubs {
    public static void ad(JavaEventHandler javaEventHandler, AdModel ad) {
    }

    public static void eventTracking(JavaEventHandler javaEventHandler, String eventType, String dataJson) {
    }

    public static void exit(JavaEventHandler javaEventHandler) {
    }

    public static void loadAd(JavaEventHandler javaEventHandler, AdModel ad) {
    }
}
