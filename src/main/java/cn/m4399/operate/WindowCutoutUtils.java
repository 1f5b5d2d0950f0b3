/*
 * Writes a cutout mode into window layout params as given, with no API level check.
 */
package cn.m4399.operate;

import android.view.WindowManager;

public abstract class WindowCutoutUtils {
  public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
    params.layoutInDisplayCutoutMode = mode;
  }
}
