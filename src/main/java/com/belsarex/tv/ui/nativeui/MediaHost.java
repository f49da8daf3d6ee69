/*
 * Declares what a media host must provide: an online check, video, photo, poster and web display,
 * playback reporting, a current-item notice and release.
 */
package com.belsarex.tv.ui.nativeui;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface MediaHost {
    boolean online();

    void pageBoundary(Function1<? super String, Unit> onDone);

    void playVideo(String url, long ms);

    void release();

    void report(String id, int sec);

    /**
     * Photo and poster display hand back their outcome through an onDone Boolean callback, not a
     * return value.
     */
    void showPhoto(String url, Function1<? super Boolean, Unit> onDone);

    void showPoster(JSONObject data, String lang, Function1<? super Boolean, Unit> onDone);

    void showWeb(JSONObject web);

    void current(String id);
}
