/*
 * Builds one Bundle of a fragment's inputs by layering its arguments over the hosting activity's
 * intent extras, through the singleton INSTANCE.
 */
package com.zalberio.afcommonlibrary.extensions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class FragmentArgs {

	public static final FragmentArgs INSTANCE = new FragmentArgs();

	private FragmentArgs() {
	}

	/**
	 * Merges the hosting activity's intent extras with the fragment's arguments.
	 * @param fragment Fragment
	 * @return Bundle
	 */
	public final Bundle getMergedArguments(Fragment fragment) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "fragment");
		Bundle bundle = new Bundle();
		Activity activity = fragment.getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					bundle = extras;
				}
			}
		}
		// Arguments are put after the extras, so on a duplicate key the fragment's value wins;
		// with no activity, intent or extras they go into a fresh empty Bundle.
		Bundle arguments = fragment.getArguments();
		if (arguments != null) {
			bundle.putAll(arguments);
		}
		return bundle;
	}

}
