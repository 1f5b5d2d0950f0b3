/*
 * Maps a channel code string to a parser that turns pay-status poll replies into results. The
 * codes are 0 for paid, 2 for still processing, 1 for a timeout notice and 3 for failed.
 * getPayStatus creates the mapped class by reflection and falls back to DefaultPayStatus for
 * unknown codes or when creation fails. The parsers differ in three ways: whether upstat must be
 * 1, whether an error stat fails at once, and what they show before the first reply.
 * parseErrorMessage builds the failure text that all of them share.
 */
package cn.m4399.operate;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Reflect;
import cn.m4399.operate.support.Res;

import java.util.Map;

import org.json.JSONObject;

public class PayStatusProvider {

  /**
   * Several codes share one class, and each lookup creates a fresh parser. A code that is not
   * listed, such as "99", falls through to DefaultPayStatus.
   */
  private static final Map<String, Class<? extends PayStatusParser>> PAY_STATUS_MAP =
      new ChainedMap<String, Class<? extends PayStatusParser>>()
          .chain("0", BasicPayStatus.class)
          .chain("39", SdkTimeoutPayStatus.class)
          .chain("54", TimeoutPayStatus.class)
          .chain("55", UpstatPayStatus.class)
          .chain("77", DefaultPayStatus.class)
          .chain("126", DefaultPayStatus.class)
          .chain("136", DefaultPayStatus.class)
          .chain("222", PlainPayStatus.class)
          .chain("160", PlainPayStatus.class);

  public static PayStatusParser getPayStatus(String cp) {
    final Class<? extends PayStatusParser> pay = PAY_STATUS_MAP.get(cp);
    if (null != pay) {
      final PayStatusParser api = (PayStatusParser) Reflect.newInstance(pay);
      if (null != api) {
        return api;
      }
    }
    return new DefaultPayStatus();
  }

  /**
   * Reads order_stat only after stat is "success" and upstat is 1. Every other reply keeps
   * polling, including stat "error". For example, {"stat":"success","upstat":0} gives processing.
   */
  static class DefaultPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      return PROCESSING_RESULT;
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        if (UPSTAT_DONE == resp.optInt(UPSTAT_KEY, 0)) {
          // 支付成功
          if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
            return PayStatusParser.SUCCESS_RESULT;
          } else {
            // 支付失败
            return new AlResult<>(
                3, false, parseErrorMessage(resp));
          }
        }
      }

      return PROCESSING_RESULT;
    }
  }

  /**
   * Ignores upstat. Because a missing stat defaults to "error", an empty reply {} fails with code
   * 3 straight away, and only some other stat value, such as "pending", keeps polling.
   */
  static class BasicPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      return PROCESSING_RESULT;
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        // 支付成功
        if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
          return PayStatusParser.SUCCESS_RESULT;
        } else {
          // 支付失败
          return new AlResult<>(
              3, false, parseErrorMessage(resp));
        }
      } else if (ERROR.equals(resp.optString(STAT_KEY, ERROR))) {
        return new AlResult<>(3, false, parseErrorMessage(resp));
      }

      return PROCESSING_RESULT;
    }
  }

  /**
   * Before any reply, devices above API 23 show the timeout notice with code 1, and older ones
   * show processing. Replies are parsed the same way as in DefaultPayStatus.
   */
  static class SdkTimeoutPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
        return new AlResult<>(
            1,
            false,
            Res.string("m4399_ope_pay_status_timeout_details"));
      }
      return PROCESSING_RESULT;
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        if (UPSTAT_DONE == resp.optInt(UPSTAT_KEY, 0)) {
          // 支付成功
          if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
            return PayStatusParser.SUCCESS_RESULT;
          } else {
            // 支付失败
            return new AlResult<>(
                3, false, parseErrorMessage(resp));
          }
        }
      }

      return PROCESSING_RESULT;
    }
  }

  /**
   * Always starts with the timeout notice, whatever the device. The reply rules are the same as in
   * DefaultPayStatus.
   */
  static class TimeoutPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      return new AlResult<>(
          1,
          false,
          Res.string("m4399_ope_pay_status_timeout_details"));
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        if (UPSTAT_DONE == resp.optInt(UPSTAT_KEY, 0)) {
          // 支付成功
          if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
            return PayStatusParser.SUCCESS_RESULT;
          } else {
            // 支付失败
            return new AlResult<>(
                3, false, parseErrorMessage(resp));
          }
        }
      }

      return PROCESSING_RESULT;
    }
  }

  /**
   * Uses the same reply rules as DefaultPayStatus: stat "success" and upstat 1 come before
   * order_stat is read.
   */
  static class UpstatPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      return PROCESSING_RESULT;
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        if (UPSTAT_DONE == resp.optInt(UPSTAT_KEY, 0)) {
          // 支付成功
          if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
            return PayStatusParser.SUCCESS_RESULT;
          } else {
            // 支付失败
            return new AlResult<>(
                3, false, parseErrorMessage(resp));
          }
        }
      }

      return PROCESSING_RESULT;
    }
  }

  /**
   * Ignores upstat and never fails on an error stat. Any stat other than "success" keeps polling,
   * and "success" decides between paid and failed from order_stat alone.
   */
  static class PlainPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      return PROCESSING_RESULT;
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        // 支付成功
        if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
          return PayStatusParser.SUCCESS_RESULT;
        } else {
          // 支付失败
          return new AlResult<>(
              3, false, parseErrorMessage(resp));
        }
      }
      return PROCESSING_RESULT;
    }
  }

  /**
   * Reverses the error handling: any stat other than "success", including a missing one, fails at
   * once. A success reply without upstat 1 and the paid flag keeps polling and never fails.
   */
  static class ErrorFirstPayStatus implements PayStatusParser {

    @Override
    public AlResult<Void> getInitialResult() {
      return PROCESSING_RESULT;
    }

    @Override
    public AlResult<Void> parseResult(@NonNull JSONObject resp) {
      if (SUCCESS.equals(resp.optString(STAT_KEY, ERROR))) {
        if (UPSTAT_DONE == resp.optInt(UPSTAT_KEY, 0)) {
          // 支付成功
          if (PAID_FLAG.equals(resp.optString(ORDER_STAT_KEY, UNPAID_FLAG))) {
            return PayStatusParser.SUCCESS_RESULT;
          }
        }
        return PROCESSING_RESULT;
      }

      return new AlResult<>(
          3, false, parseErrorMessage(resp));
    }
  }

  /**
   * Joins msg and error_msg, so "a" and "" give "a". An empty result, or exactly "null", which is
   * what optString returns for a JSON null, is replaced by the localized unknown-failure text.
   */
  private static String parseErrorMessage(JSONObject resp) {
    String msg = resp.optString("msg", "") + resp.optString("error_msg", "");
    return TextUtils.isEmpty(msg) || msg.equals("null")
        ? Res.getString(Res.string("m4399_ope_pay_status_failed_details_unknown"))
        : msg;
  }
}
