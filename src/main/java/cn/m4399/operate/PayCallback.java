package cn.m4399.operate;

/**
 * The pay screen's host as the panel receives it in initView; the panel calls none of its members.
 */
public interface PayCallback {
}
