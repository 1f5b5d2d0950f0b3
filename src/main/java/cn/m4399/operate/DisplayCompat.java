package cn.m4399.operate;

/**
 * Display patches: shrinkWidth takes 4 dp off the width the floating ball may use.
 */
public class DisplayCompat {
    public static boolean shrinkWidth;
}
