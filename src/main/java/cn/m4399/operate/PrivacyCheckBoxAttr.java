/*
 * Style holder for the privacy-consent checkbox. parseAttribute turns name/value pairs into a size
 * and a pair of image names, and matchesView links the style to the ct_auth_privacy_checkbox view
 * id.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;

final class PrivacyCheckBoxAttr extends StyleBase {
  int width;
  int height;
  String imgUnchecked;
  String imgChecked;

  @Override
  void parseAttribute(String name, String value, int mask) {
    if ("layout_width".equals(name)) {
      // Width and height go through the same parseDimension call with 14 as the second argument.
      width = parseDimension(value, 14);
    } else if ("layout_height".equals(name)) {
      height = parseDimension(value, 14);
    } else if ("button".equals(name)) {
      // For "button" the value string is not read. The mask alone decides which image pair
      // CheckboxImages resolves from the two default names.
      CheckboxImages checkboxImages = new CheckboxImages();
      checkboxImages.resolve(
          mask, "ct_account_auth_privacy_uncheck", "ct_account_auth_privacy_checked");

      imgUnchecked = checkboxImages.unchecked;
      imgChecked = checkboxImages.checked;
    }
  }

  @Override
  boolean matchesView(int resId) {
    return Res.id("ct_auth_privacy_checkbox") == resId;
  }

  @NonNull
  @Override
  public String toString() {
    return "PrivacyCheckBox{"
        + "width="
        + width
        + ", height="
        + height
        + ", imgUnchecked='"
        + imgUnchecked
        + '\''
        + ", imgChecked='"
        + imgChecked
        + '\''
        + '}';
  }
}
