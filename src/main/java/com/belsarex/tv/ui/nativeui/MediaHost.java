package com.belsarex.tv.ui.nativeui;

import org.json.JSONObject;

import P1.l_2;

/**
 * Media operations for native widgets; showPhoto, showPoster and pageBoundary take an onDone
 * callback.
 */
public interface MediaHost {
    boolean online();

    void pageBoundary(l_2 onDone);

    void playVideo(String url, long ms);

    void release();

    void report(String kind, int widgetId);

    void showPhoto(String url, l_2 onDone);

    void showPoster(JSONObject data, String size, l_2 onDone);

    void showWeb(JSONObject web);

    void current(String page);
}
