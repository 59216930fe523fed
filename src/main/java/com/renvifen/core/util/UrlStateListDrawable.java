package com.renvifen.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.renvifen.core.Application;
import com.renvifen.core.lobby.ui.views.DmsLobbyEntryView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A state list drawable that loads its drawables from url's.
 */
public class UrlStateListDrawable extends StateListDrawable {

   /**
    * Picasso holds targets only weakly. This list keeps each target alive until its load succeeds
    * or fails.
    */
   private final List<UrlTarget> targets = new ArrayList<UrlTarget>();

   /**
    * Each call adds its state later, when the bitmap arrives. States are added in load order, not
    * call order, and StateListDrawable uses the first matching state. Overlapping state sets can
    * therefore resolve differently between runs.
    */
   public UrlStateListDrawable with(Context context, String url, int[] state, final DmsLobbyEntryView.BitmapLoadedListener bitmapLoadedListener, Transformation... transformations) {
      UrlTarget target = new UrlTarget(state, this, bitmapLoadedListener);
      targets.add(target);
      // Null only when null is passed explicitly. An empty varargs array takes the transform
      // branch with an empty list.
      if (transformations != null) {
         Picasso.with(context).load(url).transform(Arrays.asList(transformations)).into(target);
      } else {
         Picasso.with(context).load(url).into(target);
      }
      return this;
   }

   /**
    * An instance of the target is held in a strong reference in the originating UrlStateListDrawable.
    * This way, it's always reachable by the GC until the parent drawable is GCed as well.
    */
   private static class UrlTarget implements Target {
      private final int[] stateSet;
      private final UrlStateListDrawable drawable;
      private final DmsLobbyEntryView.BitmapLoadedListener listener;

      public UrlTarget(int[] stateSet, UrlStateListDrawable drawable, DmsLobbyEntryView.BitmapLoadedListener listener) {
         this.stateSet = stateSet;
         this.drawable = drawable;
         this.listener = listener;
      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
         drawable.addState(stateSet, new BitmapDrawable(Application.getRes(), bitmap));
         // Views showing this drawable redraw with the new state.
         drawable.invalidateSelf();
         // target is not needed anymore, remove strong reference from parent StateListDrawable
         drawable.targets.remove(this);
         if (listener != null) {
            listener.onLoaded();
         }
      }

      @Override
      public void onBitmapFailed(Drawable errorDrawable) {
         // target is not needed anymore due to the failure, remove strong reference from parent StateListDrawable
         drawable.targets.remove(this);
         if (listener != null) {
            listener.onError();
         }
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {
         // do nothing
      }
   }

}
