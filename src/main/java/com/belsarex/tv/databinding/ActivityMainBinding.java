/*
 * Gathers the main layout's views into one object: an ImageView, a media3 PlayerView, a WebView
 * and the FrameLayout root. Callers then get typed references without repeated lookups. inflate
 * loads the layout and hands it to bind, which finds each child by id and fails fast if one is
 * missing. The root itself is stored as rootContainer, so getRoot, getRootFrame and rootContainer
 * all return the same FrameLayout.
 */
package com.belsarex.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBindings;

import com.belsarex.tv.ResourceIds;

public final class ActivityMainBinding {
   private final FrameLayout rootView;
   public final ImageView imageView;
   public final PlayerView playerView;
   public final FrameLayout rootContainer;
   public final WebView webView;

   private ActivityMainBinding(FrameLayout rootView, ImageView imageView, PlayerView playerView, FrameLayout rootContainer, WebView webView) {
      this.rootView = rootView;
      this.imageView = imageView;
      this.playerView = playerView;
      this.rootContainer = rootContainer;
      this.webView = webView;
   }

   /**
    * Looks up imageView, then playerView, then webView, and id always holds the id last tried. On
    * failure the exception therefore names the first view that was missing. The root is cast to
    * FrameLayout without a check, so a different root type throws ClassCastException.
    */
   public static ActivityMainBinding bind(View view) {
      int id = ResourceIds.id.imageView;
      ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, id);
      if (imageView != null) {
         id = ResourceIds.id.playerView;
         PlayerView playerView = (PlayerView)ViewBindings.findChildViewById(view, id);
         if (playerView != null) {
            FrameLayout rootContainer = (FrameLayout)view;
            id = ResourceIds.id.webView;
            WebView webView = (WebView)ViewBindings.findChildViewById(view, id);
            if (webView != null) {
               return new ActivityMainBinding(rootContainer, imageView, playerView, rootContainer, webView);
            }
         }
      }

      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static ActivityMainBinding inflate(LayoutInflater inflater) {
      // Uses a null parent, so the root is not attached and gets no layout params from a parent.
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates with attach set to false and adds the view by hand afterward. When attachToParent
      // is true, parent must be non-null or addView throws.
      View view = inflater.inflate(ResourceIds.layout.activity_main, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public View getRoot() {
      return this.getRootFrame();
   }

   public FrameLayout getRootFrame() {
      return this.rootView;
   }
}
