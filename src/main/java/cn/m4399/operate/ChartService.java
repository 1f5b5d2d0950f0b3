/*
 * Singleton front end for leaderboard calls. Each method passes through checkParams, which on any
 * failed precondition reports code 3 together with a caller-chosen default value. The defaults are
 * an empty list, false or an empty PtUser, so the data is non-null whenever a callback is made.
 * Calls that pass the gates go to RankingApi with the same callback. getPtUser is the exception
 * and answers locally from the current user.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.m4399.operate.api.ChartDescriptor;
import cn.m4399.operate.api.ChartItem;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.api.PtUser;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Res;

import java.util.ArrayList;
import java.util.List;

public class ChartService {
  private static final ChartService INSTANCE = new ChartService();
  private final RankingApi rankingApi;

  private ChartService() {
    rankingApi = new RankingApi();
  }

  public static ChartService getInstance() {
    return INSTANCE;
  }

  /**
   * The gates run in this order: callback non-null, initialized, strings non-empty, Encoder ready,
   * logged in. No call in this class passes strings, so in practice only the state gates run.
   */
  private <T> boolean checkParams(
      @NonNull OpeDataListener<T> callback, T defData, String... params) {
    if (null == callback) {
      Log.e(SdkProvider.PACKAGE_NAME, "OpeDataListener listener cannot be null");
      return false;
    }

    if (!InitCenter.isInited()) {
      callback.onFinished(
          3,
          SdkProvider.PACKAGE_NAME + " not initialized",
          defData);
      return false;
    }

    if (null != params && 0 < params.length) {
      for (String item : params) {
        if (TextUtils.isEmpty(item)) {
          callback.onFinished(
              3,
              Res.getString(Res.string("m4399_ope_main_empty_no_inited")),
              defData);
          return false;
        }
      }
    }

    if (!Codec.Encoder.isReady()) {
      callback.onFinished(
          3,
          Res.getString(Res.string("m4399_ope_game_service_not_init")),
          defData);
      return false;
    }

    if (!SdkProvider.getInstance().isLoggedIn()) {
      callback.onFinished(
          3,
          Res.getString(Res.string("m4399_ope_user_invalid")),
          defData);
      return false;
    }

    return true;
  }

  public void listChartDescriptors(@NonNull OpeDataListener<List<ChartDescriptor>> callback) {
    // A fresh empty list is built for each call, so a failure never hands out a shared mutable
    // default.
    if (checkParams(callback, new ArrayList<ChartDescriptor>())) {
      rankingApi.fetchRankingList(callback);
    }
  }

  /**
   * chartId, serverId and the start/end bounds are forwarded unchanged. What the range means is
   * decided by RankingApi.
   */
  public void listChartItems(
      @NonNull final String chartId,
      int serverId,
      int start,
      int end,
      @NonNull OpeDataListener<List<ChartItem>> callback) {
    if (checkParams(callback, new ArrayList<ChartItem>())) {
      rankingApi.fetchRankingRange(chartId, serverId, start, end, callback);
    }
  }

  public void listChartItemsByKey(
      @NonNull final String chartId,
      int serverId,
      final String roleId,
      int before,
      int after,
      @NonNull OpeDataListener<List<ChartItem>> callback) {
    if (checkParams(callback, new ArrayList<ChartItem>())) {
      rankingApi.fetchRankingAround(chartId, serverId, roleId, before, after, callback);
    }
  }

  /**
   * RankingApi takes nick before avatar, which is the reverse of this method's parameter order. On
   * any failed gate the callback receives false.
   */
  public void updateChartScore(
      @NonNull String chartId,
      int serverId,
      @NonNull String roleId,
      @NonNull String avatar,
      @NonNull String nick,
      float score,
      @NonNull OpeDataListener<Boolean> callback) {
    if (checkParams(callback, false)) {
      rankingApi.updateRankingScore(chartId, serverId, roleId, nick, avatar, score, callback);
    }
  }

  /**
   * Answers at once with code 0, without a network call. The avatar text is rewritten with
   * String.replace, which treats the pattern as literal text and not a regex. For example, pattern
   * "small" with replacement "big" turns ".../small/1.png" into ".../big/1.png".
   */
  @Deprecated
  public void getPtUser(OpeDataListener<PtUser> dataListener) {
    if (checkParams(dataListener, new PtUser())) {
      final ProviderConfig.AvatarRule avatarRule = SdkProvider.getInstance().getConfig2().avatarRule;
      final UserModel user = SdkProvider.getInstance().getUserOrEmpty();
      final String avatar = user.avatar
          .replace(avatarRule.pattern, avatarRule.replacement);
      final String nick = user.nick;
      dataListener.onFinished(
          0,
          "success",
          new PtUser(user.uid, nick, avatar));
    }
  }
}
