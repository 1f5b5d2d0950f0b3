/*
 * Client for the leaderboard service. Each method builds a JSON request with the app
 * signing-certificate hash, the version name and the current user's state, plus the uid in every
 * call except the list call. It encodes the request with Codec.Encoder, posts it and maps the
 * parsed response onto the caller's listener. Success passes code 0 with the parsed data, and a
 * failed request passes code 3 with the server message and an empty list or false. A JSONException
 * or GeneralSecurityException while building or encoding gives code 5 with a string-resource error
 * message. Methods return right away, and results come only through the callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.api.ChartDescriptor;
import cn.m4399.operate.api.ChartItem;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.service.chart.RoleListModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜相关的接口
 */
public class RankingApi {

    /**
     * One endpoint per operation. Every call sends its encoded JSON body by POST.
     */
    private static final String LIST_URL = "https://archive.gameservice.example/ranking/list";
    private static final String LIST_ROLE_URL = "https://archive.gameservice.example/ranking/list-role";
    private static final String UPDATE_URL = "https://archive.gameservice.example/ranking/update";
    private static final String AROUND_URL = "https://archive.gameservice.example/ranking/around";
    private static final String RANGE_URL = "https://archive.gameservice.example/ranking/range";

    /**
     * 获取排行榜列表。
     *
     * @param callback 返回所有的排行榜列表。
     */
    public void fetchRankingList(final OpeDataListener<List<ChartDescriptor>> callback) {
        // Sends no uid and reports no stats event, unlike the range, around and update calls.
        try {
            String requestVars = new JSONObject().put("cert_hash", App.signCertSha256())
                    .put("version", App.versionName())
                    .put("state", SdkProvider.getInstance().getUserOrEmpty().state)
                    .toString();
            Request.post().api(LIST_URL)
                    .body(Codec.Encoder.encrypt(requestVars))
                    .execute(ChartDescriptorListModel.class, new AlListener<ChartDescriptorListModel>() {
                        @Override
                        public void onFinished(AlResult<ChartDescriptorListModel> result) {
                            if (result.success()) {
                                // Passes the descriptors list exactly as parsed from the response.
                                callback.onFinished(0, result.message(), result.data().descriptors);
                            } else {
                                // Failure always gives a new empty list, never null, so callers
                                // can iterate without a check.
                                callback.onFinished(3, result.message(), new ArrayList<ChartDescriptor>());
                            }
                        }
                    });
        } catch (JSONException | GeneralSecurityException e) {
            // This path runs the callback on the caller's thread before the method returns.
            callback.onFinished(5, Res.getString(Res.string("m4399_ope_game_service_error_decode")),
                    new ArrayList<ChartDescriptor>());
        }
    }

    /**
     * 分段获取排行榜内容。
     *
     * @param rankingId   为排行榜 ID
     * @param serverId    为服务器 ID
     * @param start       为分段起始位置
     * @param stop        为分段结束位置
     * @param callback    返回查询结果
     */
    public void fetchRankingRange(final String rankingId, final int serverId,
                                  final int start, final int stop,
                                  final OpeDataListener<List<ChartItem>> callback) {

        try {
            // The stats report runs before the request is built, so it is sent even when encoding
            // then fails.
            JSONObject base = new JSONObject();
            base.put("ranking_id", rankingId);
            Stats.report(146, base.toString());

            // start and stop are forwarded as given, with no check that start <= stop.
            String requestVars = new JSONObject().put("cert_hash", App.signCertSha256())
                    .put("version", App.versionName())
                    .put("uid", SdkProvider.getInstance().getUserOrEmpty().uid)
                    .put("state", SdkProvider.getInstance().getUserOrEmpty().state)
                    .put("ranking_id", rankingId)
                    .put("server_id", serverId)
                    .put("start", start)
                    .put("stop", stop)
                    .toString();
            Request.post().api(RANGE_URL)
                    .body(Codec.Encoder.encrypt(requestVars))
                    .execute(ChartItemListModel.class, new AlListener<ChartItemListModel>() {
                        @Override
                        public void onFinished(AlResult<ChartItemListModel> result) {
                            if (result.success()) {
                                // items is passed on as parsed. Failure gives an empty list with
                                // code 3.
                                callback.onFinished(0, result.message(), result.data().items);
                            } else {
                                callback.onFinished(3, result.message(),
                                        new ArrayList<ChartItem>());
                            }
                        }
                    });
        } catch (JSONException | GeneralSecurityException e) {
            // Exceptions thrown while building or encoding the request end here with code 5 and an
            // empty list.
            callback.onFinished(5, Res.getString(Res.string("m4399_ope_game_service_error_decode")),
                    new ArrayList<ChartItem>());
        }
    }

    /**
     * 获取指定角色附近的排名。
     *
     * @param rankingId 为排行榜 ID
     * @param serverId  为服务器 ID
     * @param roleId    为游戏角色 ID
     * @param ahead     往前拉取的条数
     * @param behind    往后拉取的条数
     * @param callback  返回指定区间内的排名
     */
    public void fetchRankingAround(final String rankingId, final int serverId, final String roleId,
                                   final int ahead, final int behind,
                                   final OpeDataListener<List<ChartItem>> callback) {
        try {
            JSONObject base = new JSONObject();
            base.put("ranking_id", rankingId);
            // Reported under its own event number, which differs from the range and update calls.
            Stats.report(147, base.toString());

            // behind is sent under the key "aback", and ahead under "ahead".
            final String requestVars = new JSONObject().put("cert_hash", App.signCertSha256())
                    .put("version", App.versionName())
                    .put("uid", SdkProvider.getInstance().getUserOrEmpty().uid)
                    .put("state", SdkProvider.getInstance().getUserOrEmpty().state)
                    .put("ranking_id", rankingId)
                    .put("server_id", serverId)
                    .put("role_id", roleId)
                    .put("ahead", ahead)
                    .put("aback", behind)
                    .toString();
            Request.post().api(AROUND_URL)
                    .body(Codec.Encoder.encrypt(requestVars))
                    .execute(ChartItemListModel.class, new AlListener<ChartItemListModel>() {
                        @Override
                        public void onFinished(AlResult<ChartItemListModel> result) {
                            if (result.success()) {
                                // Success and failure are mapped the same way as in
                                // fetchRankingRange.
                                callback.onFinished(0, result.message(), result.data().items);
                            } else {
                                callback.onFinished(3, result.message(),
                                        new ArrayList<ChartItem>());
                            }
                        }
                    });
        } catch (JSONException | GeneralSecurityException e) {
            callback.onFinished(5, Res.getString(Res.string("m4399_ope_game_service_error_decode")),
                    new ArrayList<ChartItem>());
        }
    }

    /**
     * 更新指定角色在指定排行榜中的分数。
     *
     * @param rankingId   为排行榜 ID
     * @param serverId    为服务器 ID
     * @param roleId      为游戏角色 ID
     * @param roleName    为游戏角色名字
     * @param roleAvatar  为游戏角色头像
     * @param score       为分数
     * @param callback    按服务器返回结果，该回调为 true 时说明成功。
     */
    public void updateRankingScore(final String rankingId, final int serverId, final String roleId,
                                   final String roleName, final String roleAvatar,
                                   final float score,
                                   final OpeDataListener<Boolean> callback) {
        try {
            JSONObject base = new JSONObject();
            base.put("ranking_id", rankingId);
            // Reported before the request is built, as in the other stats-reporting calls.
            Stats.report(145, base.toString());

            // score is put into the JSON as a number, and role name and avatar go along with the
            // role id.
            final String requestVars = new JSONObject().put("cert_hash", App.signCertSha256())
                    .put("version", App.versionName())
                    .put("uid", SdkProvider.getInstance().getUserOrEmpty().uid)
                    .put("state", SdkProvider.getInstance().getUserOrEmpty().state)
                    .put("ranking_id", rankingId)
                    .put("server_id", serverId)
                    .put("role_id", roleId)
                    .put("role_name", roleName)
                    .put("role_avatar", roleAvatar)
                    .put("score", score)
                    .toString();
            Request.post().api(UPDATE_URL)
                    .body(Codec.Encoder.encrypt(requestVars))
                    .execute(JSONModel.class, new AlListener<JSONModel>() {
                        @Override
                        public void onFinished(AlResult<JSONModel> result) {
                            // Needs both a successful result and a result code of 200. Anything
                            // else gives false with code 3, so a parsed response with another code
                            // still counts as failure.
                            if (!result.success() || result.code() != 200) {
                                callback.onFinished(3, result.message(), false);
                            } else {
                                callback.onFinished(0, result.message(), true);
                            }
                        }
                    });
        } catch (JSONException | GeneralSecurityException e) {
            // Building or encoding failures give false with code 5, on the caller's thread.
            callback.onFinished(5,
                    Res.getString(Res.string("m4399_ope_game_service_error_decode")), false);
        }
    }

    /**
     * 获取指定榜单上该游戏帐号的所有角色排行。
     *
     * @param rankingId   为排行榜 ID
     * @param callback    按服务器返回结果
     */
    public void fetchRoleList(final String rankingId,
                              final AlListener<List<RoleInfo>> callback) {
        // Reports no stats event, and answers with AlResult objects through an AlListener instead
        // of an OpeDataListener.
        try {
            final String requestVars = new JSONObject().put("cert_hash", App.signCertSha256())
                    .put("version", App.versionName())
                    .put("uid", SdkProvider.getInstance().getUserOrEmpty().uid)
                    .put("state", SdkProvider.getInstance().getUserOrEmpty().state)
                    .put("ranking_id", rankingId)
                    .toString();
            Request.post().api(LIST_ROLE_URL)
                    .body(Codec.Encoder.encrypt(requestVars))
                    .execute(RoleListModel.class, new AlListener<RoleListModel>() {
                        @Override
                        public void onFinished(AlResult<RoleListModel> result) {
                            if (result.success()) {
                                // On success the parsed data goes on under AlResult.OK.
                                callback.onFinished(new AlResult<>(AlResult.OK, result.data()));
                            } else {
                                // Failure builds a result with code 3, the server message and a
                                // new empty list.
                                callback.onFinished(new AlResult<>(3, false, result.message(), new ArrayList<RoleInfo>()));
                            }
                        }
                    });
        } catch (JSONException e) {
            // JSON and security failures are caught separately. Both print the stack trace and
            // answer with code 5 and an empty list.
            e.printStackTrace();
            callback.onFinished(new AlResult<>(5, false,
                    Res.string("m4399_ope_game_service_error_decode"), new ArrayList<RoleInfo>()));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // Here the message is the exception's own text rather than a string resource.
            callback.onFinished(new AlResult<>(5, false,
                    e.toString(), new ArrayList<RoleInfo>()));
        }
    }

}
