package cn.m4399.operate.component;

import android.os.Bundle;

import cn.m4399.operate.StatusBarStyler;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * The SDK's own screen: shows the one page (fragment) its launcher names, with the SDK's status
 * bar look.
 */
public class OperateActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarStyler.apply(this);
    }
}
