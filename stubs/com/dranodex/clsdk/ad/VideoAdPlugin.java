// Stand-in for an ad network's rewarded-video plugin (a CLAdAdapter the channel config names as
// "ad_plugin"): no ad service is reached. An ad with a space id loads at once; showing it opens a
// plain dialog whose close grants the reward. Without a space id, load and show fail.
package com.dranodex.clsdk.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.adapter.CLAdAdapter;
import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.listener.CLInitListener;

public class VideoAdPlugin extends CLAdAdapter {
    @Override
    public boolean isSupportMethod(String methodName) {
        return "loadVideoAd".equals(methodName) || "showVideoAd".equals(methodName);
    }

    @Override
    public void loadVideoAd(Activity activity, Advertise advertise) {
        CLInitListener listener = CLSingleSdk.getInstance().getInitListener();
        if (TextUtils.isEmpty(advertise.getAdSpaceId())) {
            listener.onAdLoadFail(advertise);
        } else {
            listener.onAdLoaded(advertise);
        }
    }

    @Override
    public void showVideoAd(Activity activity, final Advertise advertise) {
        final CLInitListener listener = CLSingleSdk.getInstance().getInitListener();
        if (TextUtils.isEmpty(advertise.getAdSpaceId())) {
            listener.onAdShowFail(advertise);
            return;
        }
        listener.onAdShow(advertise);
        new AlertDialog.Builder(activity)
                .setTitle("视频广告")
                .setMessage("广告位 " + advertise.getAdSpaceId() + "\n奖励 " + advertise.getRewardName() + " x" + advertise.getRewardCount())
                .setCancelable(false)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdReward(advertise);
                    }
                })
                .show();
    }
}
