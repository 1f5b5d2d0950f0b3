/*
 * Declares an empty abstract base type with no members.
 */
package cn.m4399.operate.component;

public abstract class BaseComponent {}
