/*
 * Provides a package-level helper that builds a card background by delegating to the shared
 * BoxSkin instance.
 */
package com.belsarex.tv.ui.nativeui;

import android.graphics.drawable.GradientDrawable;

import org.json.JSONObject;

public final class ReviewsMenuWidgetsKt {
    static final GradientDrawable cardBg(Palette palette, float r, JSONObject props) {
        return BoxSkin.INSTANCE.bg(palette, r, props);
    }
}
