package cn.m4399.operate.heartbeat.anti;

import java.util.Map;

import cn.m4399.operate.AnnouncementModel;
import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.PopupEntity;
import cn.m4399.operate.SecondaryEntity;

/**
 * What AgaPopupManager hands back to its owner: the popup acts to report, and the popups a tip
 * names next.
 */
interface PopupHost {
    void reportAction(Map<String, Object> result);

    void showPopup(PopupEntity popup, Map<String, Object> result);

    void showBubble(BubbleEntity bubble, Map<String, Object> result);

    void showAga(AnnouncementModel aga, Map<String, Object> result);

    void showSecondary(SecondaryEntity secondary, Map<String, Object> result);
}
