/*
 * Abstract base class that declares no members, so it gives subclasses no behaviour.
 */
package cn.m4399.operate;

public abstract class SdkBase {
}
