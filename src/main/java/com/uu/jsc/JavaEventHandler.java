/*
 * Actions that JsbCaller.call forwards script messages to; the registered implementation also
 * supplies the Activity used for UI-thread work, string resources and intents.
 */
package com.uu.jsc;

import android.app.Activity;

import com.uu.model.AdModel;
import com.uu.model.OnlineModel;
import com.uu.model.OrderModel;
import com.uu.model.PlayerModel;

public interface JavaEventHandler {
    Activity getActivity();

    void login();

    void logout();

    void pay(OrderModel order);

    void exit();

    void submitPlayer(PlayerModel player);

    void submitUserOnlineTime(OnlineModel onlineModel);

    void eventTracking(String eventType, String dataJson);

    void gameReview();

    void ad(AdModel ad);

    void loadAd(AdModel ad);
}
