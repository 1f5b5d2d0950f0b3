/*
 * Style and content for the privacy-consent text. parseAttribute reads the text color, text size
 * and link tag color from layout attributes. setPrivacyData builds the displayed sentence from a
 * PrivacyInfo template and remembers the link colors and name/label pairs. The index-based getters
 * then look up links by their order, and the color getters fall back to the tag color when no
 * piece supplied one.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PrivacyTextAttr extends StyleBase {
  /**
   * Sentinel for a color that no piece has set yet. Both piece colors start at this value.
   */
  private static final int transparentColor = android.R.color.transparent;

  String text;
  int textSize;
  int textColor;
  private int tagColor;
  /**
   * Pairs in the order they appear among the pieces. getPrivacyName and getPrivacyUrl index into
   * this list.
   */
  private final List<PrivacyInfo.PrivacyPair> privacyPairs = new ArrayList<>();
  private int opColor = android.R.color.transparent;
  private int apColor = android.R.color.transparent;

  /**
   * Each piece fills one format slot, in order. Operator pieces get the fixed placeholder label,
   * and all other pieces use their own label. When several pieces of a kind appear, the last one's
   * color wins. privacyPairs only ever grows, so indexes count every pair added across calls.
   */
  public void setPrivacyData(@NonNull PrivacyInfo privacyInfo) {
    final PrivacyInfo.PrivacyPiece[] pieces = privacyInfo.getPieces();
    final String[] strs = new String[pieces.length];
    for (int i = 0; i < pieces.length; i++) {
      PrivacyInfo.PrivacyPiece piece = pieces[i];
      final boolean isOperatorPiece = piece instanceof PrivacyInfo.OperatorPiece;
      strs[i] = isOperatorPiece ? "$$运营商条款$$" : piece.getLabel();
      if (isOperatorPiece) {
        opColor = piece.getColor();
      } else if (piece instanceof PrivacyInfo.PrivacyPair) {
        this.apColor = piece.getColor();
        privacyPairs.add((PrivacyInfo.PrivacyPair) piece);
      }
    }

    // An inline template takes precedence over the resource id. For example, "Agree to %s and %s"
    // with labels A and B gives "Agree to A and B".
    this.text =
        privacyInfo.getTemplate() != null
            ? String.format(privacyInfo.getTemplate(), (Object[]) strs)
            : Res.getString(privacyInfo.getTemplateRes(), (Object[]) strs);
  }

  @Override
  void parseAttribute(String name, String value, int mask) {
    if ("textColor".equals(name)) {
      textColor = parseColor(value, 0x66000000);
    } else if ("textSize".equals(name)) {
      textSize = parseTextSize(value, 12);
    } else if ("tag".equals(name)) {
      tagColor = parseColor(value, 0xFF0090FF);
    }
  }

  @Override
  boolean matchesView(int resId) {
    return Res.id("ct_auth_privacy_text") == resId;
  }

  /**
   * Returns tagColor while apColor still holds the transparent sentinel, meaning no pair piece
   * supplied a color.
   */
  int getApColor() {
    return this.apColor == transparentColor ? tagColor : apColor;
  }

  /**
   * An out-of-range index, such as 2 when there are two pairs, or -1, returns "" instead of
   * throwing.
   */
  String getPrivacyName(int index) {
    if (index > -1 && index < privacyPairs.size()) {
      return privacyPairs.get(index).getName();
    }
    return "";
  }

  int getOpColor() {
    return this.opColor == transparentColor ? tagColor : opColor;
  }

  /**
   * Returns the pair's link address. Out-of-range indexes give "".
   */
  String getPrivacyUrl(int index) {
    if (index > -1 && index < privacyPairs.size()) {
      return privacyPairs.get(index).getUrl();
    }
    return "";
  }

  @NonNull
  @Override
  public String toString() {
    return "CmPrivacyAttr{"
        + "text='"
        + text
        + '\''
        + ", textSize="
        + textSize
        + ", textColor="
        + textColor
        + ", opColor="
        + opColor
        + ", tagColor="
        + tagColor
        + ", apColor="
        + apColor
        + ", privacyPairs="
        + Arrays.toString(privacyPairs.toArray())
        + '}';
  }
}
