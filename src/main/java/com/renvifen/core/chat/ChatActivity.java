/*
 * Activity for the chat screen whose only customization is returning a new ChatFragment from
 * createFragment; onCreate just defers to the base activity.
 */
package com.renvifen.core.chat;

import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class ChatActivity extends BaseActivity {
   @SuppressWarnings("unused")
   private static final String TAG = ChatActivity.class.getCanonicalName();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   protected BaseFragment createFragment() {
      return new ChatFragment();
   }
}
