/*
 * Model of the pay config reply. isSuccess accepts a reply only when JSONLint finds the "result"
 * and "pay" entries, and parse then copies the "pay" object into the public fields. The channel
 * list and permission count are not parsed here and arrive through setChannelInfo.
 * getSortedChannels reorders the stored list in place, so every holder of it sees the new order.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** 接口/pay 返回的数据模型 */
public class PayConfig implements ResponseModel {
  public CurrencyRate currency;
  public int orderLifetime;
  public String gameUnion;
  public String customerTel;
  public String customerQQ;
  public String faqUrl;
  public boolean bzTestSwitched;
  public String bzTestUrl;
  public String couponSelectUrl;
  public String resultSuccessUrl;
  public String signPrefix;
  // 本地订单记录保留天数
  public int historyDays;

  // 排序过的通道信息
  List<ChannelInfo> channelList = new ArrayList<>();

  // 权限数量
  int permNum;

  @Override
  public boolean isSuccess(int code, @NonNull JSONObject object) {
    return new JSONLint().exist("result", "pay").on(object);
  }

  /**
   * Relies on isSuccess having passed, because a reply without "pay" leaves payObj null. The order
   * lifetime defaults to 48 when absent. The customer phone is always reset to "". The test switch
   * is true only when virtual_recharge_switch is exactly 1.
   */
  @Override
  public void parse(@NonNull JSONObject resp) {
    // 额外字段
    JSONObject payObj = resp.optJSONObject("pay");

    // 公共
    // 汇率
    currency = new CurrencyRate(payObj);
    // 订单有效期
    orderLifetime = payObj.optInt("pay_order_lifetime", 48);
    // 平台联运提示
    gameUnion = payObj.optString("game_union");
    // 客服电话
    this.customerTel = "";
    // 客服 QQ
    this.customerQQ =
        payObj.optString("customer_qq", Res.getString(Res.string("m4399_ope_pay_help_qq_value")));
    // 支付遇到问题网址
    this.faqUrl = payObj.optString("common_problem_url");
    // 是否是报障测试
    this.bzTestSwitched = payObj.optInt("virtual_recharge_switch", 0) == 1;
    // 测试充值的网址
    this.bzTestUrl = payObj.optString("virtual_recharge_url");
    // 优惠券选择页面网址
    this.couponSelectUrl = payObj.optString("coupon_select_url");
    // 支付成功展示页面的网址
    this.resultSuccessUrl = payObj.optString("result_success_url");
    // 价格验证串前缀 (PayRequest's sdk_sign)
    this.signPrefix = payObj.optString("sign_prefix");
    this.historyDays = payObj.optInt("order_history_days", 30);
  }

  /**
   * 返回通道
   *
   * @param id 通道 ID
   */
  public ChannelInfo findChannel(String id) {
    // Returns the first channel whose id matches, or null when none does. The lookup is the same
    // as findChannelById.
    for (ChannelInfo channel : channelList) {
      if (channel.channelId.equals(id)) {
        return channel;
      }
    }

    return null;
  }

  /**
   * 返回通道排序
   *
   * @return 通道列表
   */
  public List<ChannelInfo> getSortedChannels() {
    // The channel matching the resolved id gets sortKey 0, and every other channel takes its rank.
    // Collections.sort then applies ChannelInfo's natural order. For example, ranks 3, 1 and 2,
    // with the rank-3 channel selected, give sort keys 0, 1 and 2.
    final String selectedId = PayChannelId.resolveChannelId((String) null);

    for (ChannelInfo channel : channelList) {
      channel.sortKey =
          channel.channelId.equals(selectedId) ? 0 : channel.rank;
    }

    // Sorts the stored list and returns that same instance, not a copy.
    Collections.sort(channelList);

    return channelList;
  }

  /**
   * Keeps the response's list reference directly, so later changes to either list are shared.
   */
  public void setChannelInfo(PayConfigResponse response) {
    channelList = response.channelList;
    permNum = response.permNum;
  }

  public ChannelInfo findChannelById(String channelId) {
    for (ChannelInfo item : channelList) {
      if (item.channelId.equals(channelId)) {
        return item;
      }
    }
    return null;
  }

  /**
   * True when setChannelInfo has not supplied any channels, including the initial empty list.
   */
  public boolean isChannelEmpty() {
    return channelList.size() == 0;
  }

  /**
   * True when no channel list came in: the config cannot pay yet.
   */
  public boolean isEmpty() {
    return isChannelEmpty();
  }

  public int getPermNum() {
    return permNum;
  }

  @NonNull
  @Override
  public String toString() {
    return "PayConfig{"
        + "currency="
        + currency
        + ", orderLifetime="
        + orderLifetime
        + ", gameUnion='"
        + gameUnion
        + '\''
        + ", customerTel='"
        + customerTel
        + '\''
        + ", customerQQ='"
        + customerQQ
        + '\''
        + ", faqUrl='"
        + faqUrl
        + '\''
        + ", bzTestSwitched="
        + bzTestSwitched
        + ", bzTestUrl='"
        + bzTestUrl
        + '\''
        + ", couponSelectUrl='"
        + couponSelectUrl
        + '\''
        + ", resultSuccessUrl='"
        + resultSuccessUrl
        + '\''
        + ", channelList.size="
        + (null == channelList ? 0 : channelList.size())
        + ", permNum="
        + permNum
        + '}';
  }
}
