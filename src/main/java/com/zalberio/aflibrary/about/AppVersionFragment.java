/*
 * Displays the installed package's version name and version code inside this fragment's layout.
 * onCreateView inflates the layout. onViewCreated then gets PackageInfo through the host
 * activity's PackageManager, formats it into the appVersionText view, and finally hides the
 * appVersionNote view. A failed lookup hides the version text instead of filling it.
 */
package com.zalberio.aflibrary.about;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

/**
 * Shows the app's version name and code, and hides the view with appVersionNote once the view is
 * created.
 */
public final class AppVersionFragment extends Fragment {

   /**
    * A static holder object with no fields or methods of its own, only its constructors.
    */
   public static final AppVersionFragment.Companion Companion = new AppVersionFragment.Companion((DefaultConstructorMarker) null);

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(ResourceIdGroupOne.fragmentAppVersion, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);

      // If the package is not found, the version text view is hidden (GONE). Any other exception
      // is only printed, and the text view keeps its inflated content.
      try {
         PackageInfo packageInfo = null;
         Activity hostActivity = getActivity();
         // With no host activity or no PackageManager, packageInfo stays null and the version text
         // is left untouched, with no error raised.
         if (hostActivity != null) {
            PackageManager packageManager;
            if ((packageManager = hostActivity.getPackageManager()) != null) {
               Activity activity;
               String packageName;
               if ((activity = getActivity()) == null) {
                  packageName = null;
               } else {
                  packageName = activity.getPackageName();
               }

               Intrinsics.checkNotNull(packageName);
               // Flags value 0 asks for the basic PackageInfo, which already carries versionName
               // and the version code.
               packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
         }

         if (packageInfo != null) {
            View view2;
            TextView textView = (TextView)((view2
                  = this.getView()) == null ? null : view2.findViewById(ResourceIds.appVersionText));
            String formattedText;
            // From API 28 (P) the 64-bit getLongVersionCode is used; earlier releases only have
            // the int versionCode field. For example, name "1.2" with code 15 gives "Version: 1.2
            // (15)".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
               formattedText = String.format("Version: %s (%d)", Arrays.copyOf(new Object[]{packageInfo.versionName, packageInfo.getLongVersionCode()}, 2));
            } else {
               StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
               formattedText = String.format("Version: %s (%d)", Arrays.copyOf(new Object[]{packageInfo.versionName, packageInfo.versionCode}, 2));
            }

            Intrinsics.checkNotNullExpressionValue(formattedText, "java.lang.String.format(format, *args)");
            textView.setText((CharSequence)formattedText);
         }
      } catch (PackageManager.NameNotFoundException e) {
         View rootView;
         ((TextView)((rootView = this.getView()) == null ? null : rootView.findViewById(ResourceIds.appVersionText))).setVisibility(8);
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // This runs after the try, so appVersionNote is hidden whether or not the version lookup
      // succeeded.
      View rootView;
      ((TextView)((rootView = this.getView()) == null ? null : rootView.findViewById(ResourceIds.appVersionNote))).setVisibility(8);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
