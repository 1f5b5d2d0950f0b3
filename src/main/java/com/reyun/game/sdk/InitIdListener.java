package com.reyun.game.sdk;

import com.reyun.game.common.EventPacker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind the IIdentifierListener proxy: takes the device id result (supported, oaid), keeps the
 * id for events and finishes init.
 */
class InitIdListener implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "InitIdListener";
        }
        boolean supported = args != null && Boolean.TRUE.equals(args[0]) && args[1] != null;
        EventPacker.cacheDeviceId(supported ? (String) args[1] : "unknown", supported);
        Tracking.afterInit();
        return null;
    }
}
