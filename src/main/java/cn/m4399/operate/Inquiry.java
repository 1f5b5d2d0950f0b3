package cn.m4399.operate;

/**
 * One inquiry about the status of the order being paid; its result goes to the listener it was made with.
 */
public interface Inquiry {
    void inquire();
}
