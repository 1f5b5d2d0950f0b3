package com.dranodex.clsdk.bean;

/**
 * One rewarded video ad: the ad space and the reward it grants.
 */
public class Advertise {
    private String adSpaceId;
    private String rewardName;
    private int rewardCount;
    private String extraInfo;

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "Advertise{adSpaceId=" + adSpaceId + ", rewardName=" + rewardName + ", rewardCount="
                + rewardCount + ", extraInfo=" + extraInfo + "}";
    }
}
