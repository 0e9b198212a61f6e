/*
 * Hosts the layout inflated from fragmentAuth. Once the view exists it sets the activity title and
 * applies the application theme to the host activity. It clears the FileStorage cache whenever the
 * view is torn down.
 */
package com.zalberio.aflibrary.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.util.FileStorage;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;

import kotlin.jvm.internal.Intrinsics;

public final class AuthFragment extends Fragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      return inflater.inflate(ResourceIdGroupOne.fragmentAuth, container, false);
   }

   @Override
   public void onDestroyView() {
      // onDestroyView also runs when the fragment goes to the back stack, so the cache is cleared
      // each time the view is dropped, not only on final removal.
      FileStorage.companion.clearCache(getContext());
      super.onDestroyView();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      Activity activityLocal = getActivity();
      if (activityLocal != null) {
         // The title is set only while attached; a null activity skips it.
         activityLocal.setTitle(ResourceIdGroupTwo.authTitle);
      }

      BaseApplication.Companion.getInstance().applyTheme(getActivity());
   }
}
