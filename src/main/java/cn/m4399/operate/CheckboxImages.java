package cn.m4399.operate;

import android.content.res.Configuration;

/**
 * The image names of the privacy checkbox. The mask is the ui mode: in night mode the names get
 * the suffix "_night".
 */
class CheckboxImages {
    String unchecked;
    String checked;

    void resolve(int mask, String unchecked, String checked) {
        String suffix = (mask & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "_night" : "";
        this.unchecked = unchecked + suffix;
        this.checked = checked + suffix;
    }
}
