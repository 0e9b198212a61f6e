/*
 * Shows a language toggle switch. When the view is created, the activity is registered with
 * ActivityTracker, and the toggle gets a click listener plus its direction from BaseApplication. A
 * toggle calls ActivityTracker.switchLanguage with this fragment's context and then recreates the
 * host activity, which rebuilds this fragment and its view with the changed settings.
 */
package com.zalberio.aflibrary.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.customviews.ToggleSwitch;
import com.zalberio.afcommonlibrary.localization.ActivityTracker;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageSettingsFragment extends Fragment {
   /**
    * Created once per fragment instance, and the same listener is reattached each time a view is
    * created.
    */
   private final ToggleSwitch.OnToggleListener languageListener = new ToggleSwitch.OnToggleListener() {
      @Override
      public void onToggle(String activated) {
         Intrinsics.checkNotNullParameter(activated, "activated");
         ActivityTracker tracker = ActivityTracker.INSTANCE;
         Context context = LanguageSettingsFragment.this.getContext();
         // Throws NullPointerException if the toggle fires after the fragment has lost its
         // context.
         Intrinsics.checkNotNull(context);
         tracker.switchLanguage(context);
         Activity activity = LanguageSettingsFragment.this.getActivity();
         if (activity != null) {
            // recreate destroys and rebuilds the activity, and with it this fragment, so
            // onCreateView and onViewCreated run again on the new instance.
            activity.recreate();
         }

      }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(ResourceIdGroupOne.fragmentLanguageSettings, container, false);
      Activity activity = this.getActivity();
      if (activity != null) {
         // The title is set here, so it is reapplied on every view creation, but only while an
         // activity is attached.
         activity.setTitle(ResourceIdGroupTwo.languageSettingsTitle);
      }

      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      ActivityTracker tracker = ActivityTracker.INSTANCE;
      // requireActivity throws IllegalStateException if the fragment is not attached, unlike the
      // getActivity calls elsewhere in this class.
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      View toggleView = null;
      // Registration happens on every view creation, with null as the second argument.
      tracker.register(activity, null);
      View rootView = this.getView();
      View langToggle;
      if (rootView == null) {
         langToggle = null;
      } else {
         langToggle = rootView.findViewById(ResourceIds.langToggleSwitch);
      }
      // The layout must contain langToggleSwitch; otherwise this throws NullPointerException
      // before any listener is set.
      Intrinsics.checkNotNull(langToggle);
      ((ToggleSwitch)langToggle).setOnClickListener(this.languageListener);
      BaseApplication application = BaseApplication.Companion.getInstance();
      View currentView = this.getView();
      if (currentView != null) {
         toggleView = currentView.findViewById(ResourceIds.langToggleSwitch);
      }
      Intrinsics.checkNotNullExpressionValue(toggleView, "langToggleSwitch");
      // Looks up the same toggle view again and hands it to the application, which sets its
      // direction.
      application.setToggleDirection((ToggleSwitch)toggleView);
   }
}
