package com.reyun.game.utils;

/**
 * The app's listener for deep links, kept by Tracking.setDeepLinkListener.
 */
public interface IDeepLinkListener {
}
