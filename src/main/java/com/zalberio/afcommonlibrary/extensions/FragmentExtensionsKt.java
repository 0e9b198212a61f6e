/*
 * Fragment helpers that hide the soft keyboard, swap the fragment in a container, and show errors,
 * dialogs and toasts. Most first resolve the fragment's activity or context and do nothing when it
 * is null, then hand the work to FragmentManager, ErrorResponse, ProgressHelper or ToastHelper.
 * The $default methods fill omitted optional arguments from a bit mask before calling their full
 * form.
 */
package com.zalberio.afcommonlibrary.extensions;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.util.ProgressHelper;
import com.zalberio.afcommonlibrary.util.ToastHelper;

import java.util.HashMap;

public final class FragmentExtensionsKt {

	/**
	 * @param fragment Fragment for which keyboard should be hidden.
	 */
	public static final void hideKeyboard(Fragment fragment) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		Activity activity = fragment.getActivity();
		InputMethodManager inputMethodManager = null;
		// With no attached activity, or when the lookup returns something other than an
		// InputMethodManager, the method ends without touching the keyboard.
		Object systemService = activity == null ? null : activity.getSystemService("input_method");
		if (systemService instanceof InputMethodManager) {
			inputMethodManager = (InputMethodManager) systemService;
		}
		if (inputMethodManager != null) {
			View view = fragment.getView();
			// A fragment whose view is gone passes a null window token.
			inputMethodManager.hideSoftInputFromWindow(view == null ? null : view.getWindowToken(), 0);
		}
	}

	/**
	 * @param fragment Fragment for which fragment should be replaced with supplied id.
	 * @param newFragment Fragment which will take over the other fragment.
	 * @param containerId Id of the container element for this fragment.
	 */
	public static final Fragment replaceFragment(Fragment fragment, Fragment newFragment, int containerId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		FragmentTransaction transaction = null;
		if (newFragment != null) {
			FragmentManager fragmentManager;
			FragmentActivity activity = fragment.getActivity();
			// The transaction goes through the activity's support FragmentManager rather than the
			// fragment's child manager, so containerId is looked up in the activity's view
			// hierarchy.
			if (!(activity == null || (fragmentManager = activity.getSupportFragmentManager()) == null)) {
				transaction = fragmentManager.beginTransaction();
			}
			if (transaction != null) {
				transaction.replace(containerId, newFragment);
			}
			if (transaction != null) {
				// commit() schedules the replacement to run later; newFragment is returned even
				// when no activity was attached, and a null newFragment comes straight back.
				transaction.commit();
			}
		}
		return newFragment;
	}

	/**
	 * @param fragment Fragment
	 * @param errorResponse ErrorResponse
	 * @param viewsMap HashMap<String, View>?
	 */

	public static final void showErrors(Fragment fragment, ErrorResponse errorResponse, HashMap<String, View> viewsMap) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		if (errorResponse != null) {
			// The activity may be null here; it and the optional view map are passed on unchanged.
			errorResponse.showErrors(fragment.getActivity(), viewsMap);
		}
	}

	/* Default-argument variant of showErrors(). */
	/**
	 * @param fragment Fragment
	 * @param errorResponse ErrorResponse
	 */
	public static void showErrors$default(Fragment fragment, ErrorResponse errorResponse, HashMap hashMap, int i, Object obj) {
		HashMap<String, View> hashMap2;
		// Bit value 2 marks viewsMap as omitted, making it null.
		if ((i & 2) != 0) {
			hashMap2 = null;
		} else {
			hashMap2 = hashMap;
		}
		showErrors(fragment, errorResponse, hashMap2);
	}

	public static final void showErrorDialog(Fragment fragment, ErrorResponse errorResponse) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		Context context = fragment.getContext();
		String str = null;
		// A new ProgressHelper is built on each call; with no context nothing is shown.
		ProgressHelper progressHelper = context == null ? null : new ProgressHelper(context);
		if (progressHelper != null) {
			if (errorResponse != null) {
				str = errorResponse.getMessage();
			}
			// The title is always empty and the flag false; a null errorResponse still shows the
			// dialog, with a null message.
			progressHelper.show("", str, Boolean.FALSE);
		}
	}

	public static final void showMessageDialog(Fragment fragment, String str, boolean z) {
		ProgressHelper progressHelper;
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "message");
		Context context = fragment.getContext();
		if (context == null) {
			progressHelper = null;
		} else {
			progressHelper = new ProgressHelper(context);
		}
		if (progressHelper != null) {
			// The boolean is boxed and passed as the third argument, which showErrorDialog fixes
			// at false.
			progressHelper.show("", str, Boolean.valueOf(z));
		}
	}

	/* Default-argument variant of showMessageDialog(). */
	public static void showMessageDialog$default(Fragment fragment, String str, boolean z, int i, Object obj) {
		// Bit value 2 marks the flag as omitted, defaulting it to false.
		if ((i & 2) != 0) {
			z = false;
		}
		showMessageDialog(fragment, str, z);
	}

	public static final void showToastRes(Fragment fragment, int messageResId, boolean z) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		ToastHelper toastHelper = ToastHelper.instance;
		// The string is resolved through the fragment's own resources, so the fragment must be
		// attached to a context.
		String message = fragment.getString(messageResId);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "getString(messageResId)");
		toastHelper.showFragmentToast(fragment, message, z);
	}

	public static final void showErrorToast(Fragment fragment, ErrorResponse errorResponse) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		if (errorResponse != null) {
			String message = errorResponse.getMessage();
			// The toast appears only when both the response and its message are non-null, always
			// with false as the flag.
			if (message != null) {
				ToastHelper.instance.showFragmentToast(fragment, message, false);
			}
		}
	}

	public static final void showToast(Fragment fragment, String message, boolean z) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
		// A null message is ignored rather than shown.
		if (message != null) {
			ToastHelper.instance.showFragmentToast(fragment, message, z);
		}
	}

	/* Default-argument variant of showToast(). */
	public static void showToast$default(Fragment fragment, String str, boolean z, int i, Object obj) {
		// Bit value 2 defaults the flag to false.
		if ((i & 2) != 0) {
			z = false;
		}
		showToast(fragment, str, z);
	}

}
