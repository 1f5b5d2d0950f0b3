package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * The operate SDK's own screen: hosts its pages (login, bind phone, H5) one fragment at a time.
 */
public class OperateActivity extends AbsActivity {
}
