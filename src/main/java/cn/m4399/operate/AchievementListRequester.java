package cn.m4399.operate;

import cn.m4399.operate.api.AchievementDetail;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.data.DataListener;
import cn.m4399.operate.support.data.TimedDataAsync;
import cn.m4399.operate.support.network.Request;

import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's achievement catalogue, kept 30 s: posts the caller's "rawData" (if any) with the game
 * and user fields to the "post_url" of the params, needing no achievement init.
 */
class AchievementListRequester extends TimedDataAsync<List<AchievementDetail>> {
  AchievementListRequester() {
    super(30000L);
  }

  @Override
  protected void fetch(ChainedMap<String, Object> data,
                                   final DataListener<List<AchievementDetail>> listener) {
    try {
      JSONObject rawData = data.optJSONObject("rawData");
      String body = (rawData == null ? new JSONObject() : new JSONObject(rawData.toString()))
          .put("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
          .put("cert_hash", App.signCertSha256())
          .put("version", App.versionName())
          .put("uid", OperateCenter.getInstance().getCurrentAccount().getUid())
          .put("state", OperateCenter.getInstance().getCurrentAccount().getState())
          .toString();
      Request.post()
          .api(data.optString("post_url", ""))
          .body(Codec.Encoder.encrypt(body))
          .execute(AchievementList.class, new AlListener<AchievementList>() {
            @Override
            public void onFinished(AlResult<AchievementList> result) {
              listener.onFinished(result.success() ? 0 : result.code(), result.message(),
                  result.success() ? result.data().details : null);
            }
          });
    } catch (GeneralSecurityException | JSONException e) {
      listener.onFinished(3, Res.getString(Res.string("m4399_ope_game_service_error_decode")), null);
    }
  }
}
