package cn.m4399.operate.component;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The full-screen page of the newer pages (bind phone, customer service); its creator opens the
 * given fragment class, this one by default. {@code orientation} is the page's "port"/"land".
 */
public class HtmlFullScreenFragment54 extends HtmlFullScreenBackGameFragment {
    public static String orientation;

    public static HtmlFragment.Creator builder() {
        return HtmlFragment.Creator().clazz(HtmlFullScreenFragment54.class);
    }

    public static HtmlFragment.Creator newCreator() {
        return builder();
    }

    public static HtmlFragment.Creator newInstance() {
        return builder();
    }
}
