package cn.m4399.operate.component;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * A full-screen page of the newer kind (customer service, bind pages), opened through its
 * creator.
 */
public class HtmlFullScreenFragment54 extends HtmlFullScreenFragment {
    /**
     * "port" or "land": the orientation of the next customer service page; other values keep it.
     */
    public static String orientation;

    public static HtmlFragment.Creator newCreator() {
        return HtmlFragment.Creator().clazz(HtmlFullScreenFragment54.class);
    }

    public static HtmlFragment.Creator builder() {
        return newCreator();
    }

    public static HtmlFragment.Creator newInstance() {
        return newCreator();
    }
}
