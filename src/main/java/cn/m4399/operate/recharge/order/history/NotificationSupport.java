/*
 * Holds one static init method whose body is empty, so calling it changes nothing.
 */
package cn.m4399.operate.recharge.order.history;

public abstract class NotificationSupport {
  public static void init() {}
}
