/*
 * Declares an empty abstract class, which can only be used through subclasses.
 */
package cn.m4399.operate.recharge.order.history;

public abstract class OrderHistoryBase {}
