package cn.m4399.operate;

import cn.m4399.operate.api.AchievementDetail;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * Reply of an achievement update: the role's progress and the achievement's rarity after it.
 */
class AchievementUpdate implements ResponseModel {
    AchievementDetail.PersonalAchieve personalAchieve;
    AchievementDetail.RarityStatistics rarityStatistics;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        personalAchieve = AchievementDetail.PersonalAchieve.of(json.optJSONObject("personalAchieve"));
        rarityStatistics = AchievementDetail.RarityStatistics.of(json.optJSONObject("rarityStatistics"));
    }
}
