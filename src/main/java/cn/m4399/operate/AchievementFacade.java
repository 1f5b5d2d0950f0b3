/*
 * Singleton front end for achievement calls. Each public method first runs checkParams, which
 * reports the first failed precondition through the callback with code 3 and then stops the call.
 * It then builds a map holding a "rawData" JSON object, stamps an endpoint under POST_URL_KEY, and
 * hands the map to one of two requesters. Catalogue listing goes to listRequester, while per-role
 * listing, initialization and step updates go to actionRequester. setUserKey feeds the Encoder
 * readiness that checkParams tests, so it must be called before any other call can get through.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.m4399.operate.api.AchievementDetail;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementFacade {
  /**
   * Created eagerly when the class loads, so every caller shares the same two requesters.
   */
  private static final AchievementFacade INSTANCE = new AchievementFacade();
  /**
   * Every request stores its endpoint under this key before the map is handed to a requester.
   */
  private static final String POST_URL_KEY = "post_url";
  private final AchievementListRequester listRequester;
  private final AchievementManager actionRequester;

  private AchievementFacade() {
    listRequester = new AchievementListRequester();
    actionRequester = new AchievementManager();
  }

  public static AchievementFacade getInstance() {
    return INSTANCE;
  }

  /**
   * Packs the four values into one JSONObject stored under "rawData". Calls that have no
   * achievement pass "" and 0, so listPlayerAchievements sends achievement_id "" and step 0.
   */
  private ChainedMap<String, Object> buildParams(
      String serverId, String roleId, String achievementId, int step) {
    ChainedMap<String, Object> props = new ChainedMap<>();
    try {
      JSONObject rawData = new JSONObject();
      rawData
          .put("server_id", serverId)
          .put("role_id", roleId)
          .put("achievement_id", achievementId)
          .put("step", step);
      props.put("rawData", rawData);
    } catch (JSONException ignore) {
      // Never run to here.
    }
    return props;
  }

  /**
   * Runs the gates in a fixed order and reports only the first one that fails, with code 3 and
   * null data: callback non-null (else only logged), SDK initialized, every given string non-empty,
   * Encoder ready, user logged in. With no strings only the state gates apply, as in
   * postInitialize. Returns true only when every gate passes.
   */
  private <T> boolean checkParams(final OpeDataListener<T> callback, final String... params) {
    if (null == callback) {
      Log.e(SdkProvider.PACKAGE_NAME, "OpeDataListener listener cannot be null");
      return false;
    }

    if (!InitCenter.isInited()) {
      callback.onFinished(
          3,
          SdkProvider.PACKAGE_NAME + " not initialized",
          null);
      return false;
    }

    // A null or empty varargs array skips this loop, but one null or "" entry, such as a roleId of
    // "", fails the whole call.
    if (null != params && 0 < params.length) {
      for (String item : params) {
        if (TextUtils.isEmpty(item)) {
          callback.onFinished(
              3,
              Res.getString(Res.string("m4399_ope_main_empty_no_inited")),
              null);
          return false;
        }
      }
    }

    // Readiness depends on the key passed in through setUserKey.
    if (!Codec.Encoder.isReady()) {
      callback.onFinished(
          3,
          Res.getString(Res.string("m4399_ope_achievement_error_not_init")),
          null);
      return false;
    }

    if (!SdkProvider.getInstance().isLoggedIn()) {
      callback.onFinished(
          3,
          Res.getString(Res.string("m4399_ope_user_invalid")),
          null);
      return false;
    }

    return true;
  }

  /**
   * Re-runs only the state gates, because initAchievements has already checked the ids. It then
   * stamps the initialize endpoint and forwards the map.
   */
  private void postInitialize(
      ChainedMap<String, Object> params, OpeDataListener<Void> requestCallback) {
    if (checkParams(requestCallback)) {
      params.put(POST_URL_KEY, "https://archive.api.example/achievement/initialize");
      actionRequester.initAchievements(params, requestCallback);
    }
  }

  /**
   * The caller supplies the map, and only the state gates are checked. The list endpoint
   * overwrites any POST_URL_KEY value the map already holds.
   */
  public void listAchievements(
      ChainedMap<String, Object> params, OpeDataListener<List<AchievementDetail>> requestCallback) {
    if (checkParams(requestCallback)) {
      params.put(POST_URL_KEY, "https://archive.api.example/achievement/list");
      listRequester.get(params, requestCallback);
    }
  }

  /**
   * Sets the key on the shared Encoder, which decides whether checkParams passes its readiness
   * gate for both this class and ChartService.
   */
  public void setUserKey(String key) {
    Codec.Encoder.setPublicKey(key);
  }

  /**
   * Only serverId and roleId are required here. The map is built with an empty achievement id and
   * step 0.
   */
  public void listPlayerAchievements(
      String serverId, String roleId, OpeDataListener<List<AchievementDetail>> requestCallback) {
    if (checkParams(requestCallback, serverId, roleId)) {
      ChainedMap<String, Object> params = buildParams(serverId, roleId, "", 0);
      params.put(POST_URL_KEY, "https://archive.api.example/achievement/list");
      actionRequester.get(params, requestCallback);
    }
  }

  /**
   * Validates only serverId and roleId, so an empty achievementId still reaches updateAchievement.
   * reachAchievement and makeSteps require it.
   */
  public void growSteps(
      String serverId,
      String roleId,
      String achievementId,
      int step,
      OpeDataListener<Void> requestCallback) {
    if (checkParams(requestCallback, serverId, roleId)) {
      ChainedMap<String, Object> params =
          buildParams(serverId, roleId, achievementId, step)
              .chain(POST_URL_KEY, "https://archive.api.example/achievement/grow-steps");
      actionRequester.updateAchievement(params, requestCallback);
    }
  }

  /**
   * Synchronous check that passes a no-op callback, so any failed gate simply yields false.
   * Otherwise the key is plain concatenation: serverId "s1", roleId "r2" and uid "100" give
   * "s1r2100". That key is checked against actionRequester's sessions.
   */
  public boolean isAchieved(String serverId, String roleId) {
    if (checkParams(
        new OpeDataListener<Response>() {
          @Override
          public void onFinished(int code, @Nullable String message, @Nullable Response data) {}
        },
        serverId,
        roleId)) {
      final String hash = serverId + roleId + OperateCenter.getInstance().getCurrentAccount().getUid();
      return actionRequester.isSessionValid(hash);
    }
    return false;
  }

  /**
   * Checks the ids here, then postInitialize repeats only the state gates before sending.
   */
  public void initAchievements(
      String serverId, String roleId, OpeDataListener<Void> requestCallback) {
    if (checkParams(requestCallback, serverId, roleId)) {
      postInitialize(buildParams(serverId, roleId, "", 0), requestCallback);
    }
  }

  /**
   * All three ids must be non-empty. The step is passed through unchanged.
   */
  public void reachAchievement(
      String serverId,
      String roleId,
      String achievementId,
      int step,
      OpeDataListener<Void> requestCallback) {
    if (checkParams(requestCallback, serverId, roleId, achievementId)) {
      ChainedMap<String, Object> params =
          buildParams(serverId, roleId, achievementId, step)
              .chain(POST_URL_KEY, "https://archive.api.example/achievement/reach");
      actionRequester.updateAchievement(params, requestCallback);
    }
  }

  /**
   * Same checks and map as reachAchievement. Only the endpoint differs.
   */
  public void makeSteps(
      String serverId,
      String roleId,
      String achievementId,
      int step,
      OpeDataListener<Void> requestCallback) {
    if (checkParams(requestCallback, serverId, roleId, achievementId)) {
      ChainedMap<String, Object> params =
          buildParams(serverId, roleId, achievementId, step)
              .chain(POST_URL_KEY, "https://archive.api.example/achievement/make-steps");
      actionRequester.updateAchievement(params, requestCallback);
    }
  }
}
