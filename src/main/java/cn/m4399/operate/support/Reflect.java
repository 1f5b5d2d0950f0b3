package cn.m4399.operate.support;

import java.lang.reflect.Constructor;

public class Reflect {

    /**
     * Creates an instance through the no-arg constructor, private ones included (models and parsers
     * are often private nested classes). Returns null on any failure.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            AlLog.e(e, "Reflect: create %s failed", clazz);
            return null;
        }
    }
}
