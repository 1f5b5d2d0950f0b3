package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import org.json.JSONObject;

/**
 * Contract for turning pay-status poll replies into results. getInitialResult gives the result to
 * show before any reply arrives, and parseResult maps a JSON reply using the shared keys and flags
 * declared here. The shared results use code 0 for success and 2 for still processing.
 */
public interface PayStatusParser {

  String STAT_KEY = "stat";
  String SUCCESS = "success";
  String ERROR = "error";

  String ORDER_STAT_KEY = "order_stat";
  String PAID_FLAG = "1";
  String UNPAID_FLAG = "0";

  String UPSTAT_KEY = "upstat";
  /**
   * Parsers that check upstat trust order_stat only when upstat equals 1.
   */
  int UPSTAT_DONE = 1;

  AlResult<Void> SUCCESS_RESULT =
      new AlResult<>(
          0,
          true,
          Res.string("m4399_ope_pay_status_success_details"));
  AlResult<Void> PROCESSING_RESULT =
      new AlResult<>(
          2,
          true,
          Res.string("m4399_ope_pay_status_processing_details"));

  AlResult<Void> getInitialResult();

  AlResult<Void> parseResult(@NonNull JSONObject resp);
}
