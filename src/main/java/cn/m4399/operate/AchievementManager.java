/*
 * Loads and updates a player's achievement list through encrypted POST requests, gated by a
 * session that a successful init sets up. initAchievements stores a session key built from the
 * server, role and user ids. After that, fetch and updateAchievement fail with code 3 unless the
 * request's key matches the stored one. fetch keeps the returned list, and updateAchievement
 * patches the matching entry of that kept list in place, so both share achievementList. Every
 * callback turns code 200 into 0 and passes other codes through.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.api.AchievementDetail;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.data.DataListener;
import cn.m4399.operate.support.data.TimedDataAsync;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.Response;

import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementManager extends TimedDataAsync<List<AchievementDetail>> {
  /**
   * Stays empty until an init succeeds. isSessionValid never compares an empty key, because it
   * replaces one first, so no request passes before init.
   */
  String sessionKey = "";
  /**
   * initTime and lastListTime are wall-clock milliseconds that needsRefresh compares.
   */
  long initTime;
  long lastListTime;
  AchievementList achievementList;

  public AchievementManager() {
    super(30000L);
  }

  /**
   * Joins server_id, role_id and uid with no separator, so "1", "2" and "3" give "123". Because it
   * goes through buildRequestBody, it also writes the common fields into rawData. A JSONException
   * yields an empty key.
   */
  public String buildCacheKey(ChainedMap<String, Object> data) {
    try {
      JSONObject rawData = buildRequestBody(data);
      return rawData.optString("server_id")
          + rawData.optString("role_id")
          + rawData.optString("uid");
    } catch (JSONException e) {
      return "";
    }
  }

  @Override
  protected void fetch(ChainedMap<String, Object> data,
                                   DataListener<List<AchievementDetail>> listener) {
    if (!isSessionValid(buildCacheKey(data))) {
      listener.onFinished(3, Res.getString(Res.string("m4399_ope_achievement_error_not_init")),
          null);
      return;
    }

    try {
      Request.post()
          .api(data.optString("post_url", ""))
          .body(Codec.Encoder.encrypt(buildRequestBody(data).toString()))
          .execute(AchievementList.class, new AlListener<AchievementList>() {
            @Override
            public void onFinished(AlResult<AchievementList> result) {
              if (result.success()) {
                // Only a fetched list is kept and patched by later updates.
                lastListTime = System.currentTimeMillis();
                achievementList = result.data();
                listener.onFinished(result.code() == 200 ? 0 : result.code(),
                    result.message(),
                    achievementList.details);
                Stats.report(151);
              } else {
                listener.onFinished(result.code(), result.message(), null);
              }
            }
          });
    } catch (GeneralSecurityException | JSONException e) {
      listener.onFinished(3,
          Res.getString(Res.string("m4399_ope_game_service_error_decode")),
          null);
    }
  }

  @Override
  protected boolean needsRefresh() {
    // A list fetched before the latest init belongs to an older session, so reload whatever the
    // base class says. A list at 1000 ms and an init at 2000 ms give true.
    if (lastListTime < initTime) {
      return true;
    }

    return super.needsRefresh();
  }

  public boolean isSessionValid(String sessionKeyRef) {
    if (TextUtils.isEmpty(sessionKeyRef)) {
      // An empty key (building it failed) is replaced with "00" followed by the current uid before
      // comparing.
      sessionKeyRef = "00" + OperateCenter.getInstance().getCurrentAccount().getUid();
    }

    return sessionKey.equals(sessionKeyRef);
  }

  /**
   * Adds the game key, signing-certificate hash, app version, uid and account state to the
   * caller's rawData object itself and returns that same object. Repeated calls overwrite the same
   * keys, and anyone holding rawData sees the additions.
   */
  public JSONObject buildRequestBody(ChainedMap<String, Object> data) throws JSONException {
    return data.optJSONObject("rawData")
        .put("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
        .put("cert_hash", App.signCertSha256())
        .put("version", App.versionName())
        .put("uid", OperateCenter.getInstance().getCurrentAccount().getUid())
        .put("state", OperateCenter.getInstance().getCurrentAccount().getState());
  }

  public void initAchievements(final ChainedMap<String, Object> data,
                               final DataListener<Void> listener) {
    // Already initialised for these ids, so success is reported at once without a request.
    if (isSessionValid(buildCacheKey(data))) {
      listener.onFinished(0,
          Res.getString(Res.string("m4399_ope_achievement_success_init")), null);
      return;
    }

    // This is the same object buildRequestBody fills in, so the stat sent on success includes the
    // added fields.
    final JSONObject rawData = data.optJSONObject("rawData");

    try {
      Request.post()
          .api(data.optString("post_url", ""))
          .body(Codec.Encoder.encrypt(buildRequestBody(data).toString()))
          .execute(new AlListener<Response>() {
            @Override
            public void onFinished(AlResult<Response> result) {
              int code = 0;
              if (result.success()) {
                // The session is set on any successful result, even one whose code is not 200. A
                // failure keeps any earlier session.
                sessionKey = buildCacheKey(data);
                initTime = System.currentTimeMillis();
                // Stat 148 is skipped when the response body's own code is 126.
                if (result.data().json().optInt("code") != 126) {
                  Stats.report(148, rawData.toString());
                }
                if (result.code() != 200) {
                  code = result.code();
                }
              } else {
                code = result.code();
              }
              listener.onFinished(code, result.message(), null);
            }
          });
    } catch (GeneralSecurityException | JSONException e) {
      listener.onFinished(3,
          Res.getString(Res.string("m4399_ope_game_service_error_decode")),
          null);
    }
  }

  public void updateAchievement(ChainedMap<String, Object> data,
                                final DataListener<Void> listener) {
    if (!isSessionValid(buildCacheKey(data))) {
      listener.onFinished(3, Res.getString(Res.string("m4399_ope_achievement_error_not_init")),
          null);
      return;
    }

    try {
      final JSONObject rawData = data.optJSONObject("rawData");
      // The id the request targets; it picks which cached entry is patched.
      final String achievementId = rawData.optString("achievement_id");

      Request.post()
          .api((String) data.get("post_url"))
          .body(Codec.Encoder.encrypt(buildRequestBody(data).toString()))
          .execute(AchievementUpdate.class, new AlListener<AchievementUpdate>() {
            @Override
            public void onFinished(AlResult<AchievementUpdate> result) {
              if (result.success()) {
                AchievementUpdate achievementUpdate = result.data();
                // Patch only when a list was fetched earlier and the response carries both parts.
                // Otherwise the cache is left as is, but the listener still gets the result code.
                if (achievementList != null
                    && achievementList.details != null
                    && achievementUpdate != null
                    && achievementUpdate.personalAchieve != null
                    && achievementUpdate.rarityStatistics != null) {
                  Stats.report(149, rawData.toString());
                  // Stat 150 is sent in addition to 149 only when achieveTime is non-empty and not
                  // "0".
                  if (!TextUtils.isEmpty(achievementUpdate.personalAchieve.achieveTime)
                      && !"0".equals(achievementUpdate.personalAchieve.achieveTime)) {
                    Stats.report(150, rawData.toString());
                  }
                  // Only the first entry with a matching id is replaced. No match leaves the list
                  // unchanged.
                  for (int i = 0; i < achievementList.details.size(); i++) {
                    AchievementDetail detail = achievementList.details.get(i);
                    if (detail.id.equals(achievementId)) {
                      detail.personalAchieve = achievementUpdate.personalAchieve;
                      detail.rarityStatistics = achievementUpdate.rarityStatistics;
                      break;
                    }
                  }
                }
                listener.onFinished(result.code() != 200 ?
                        result.code() : 0,
                    result.message(), null);
              } else {
                listener.onFinished(result.code(), result.message(), null);
              }
            }
          });
    } catch (GeneralSecurityException | JSONException e) {
      listener.onFinished(3,
          Res.getString(Res.string("m4399_ope_game_service_error_decode")),
          null);
    }
  }
}
