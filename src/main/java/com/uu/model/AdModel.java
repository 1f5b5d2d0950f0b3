/*
 * Carries an ad request from script: id becomes the ad space id, rewardName and rewardCount the
 * reward, and extra the extra info, each copied into an Advertise by BlingBlingSdk's loadAd and
 * ad.
 */
package com.uu.model;

public class AdModel {
    private String id;
    private String rewardName;
    private int rewardCount;
    private String extra;

    public String getExtra() {
        return extra;
    }

    public String getId() {
        return id;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }
}
