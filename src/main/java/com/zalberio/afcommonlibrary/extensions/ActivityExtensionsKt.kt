/*
 * Activity extension helpers that hide the soft keyboard, swap a fragment into a container, and
 * pass errors and toasts on to ErrorResponse and ToastHelper. Each call stands alone and shares no
 * state.
 */
@file:JvmName("ActivityExtensionsKt")

package com.zalberio.afcommonlibrary.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.util.ToastHelper

fun Activity.hideKeyboard() {
    val imm =
        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The window token comes from the content view's first child, if there is one.
    val focusedView = this.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    imm.hideSoftInputFromWindow(focusedView?.windowToken, 0)
}

/**
 * A null fragment skips the transaction. Either way the argument is returned unchanged, so callers
 * can chain on it.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment?, containerId: Int): Fragment? {
    if (fragment != null) {
        val fm = supportFragmentManager.beginTransaction()
        fm.replace(containerId, fragment)
        fm.commit()
    }

    return fragment
}

/**
 * Error view handling
 */
fun Activity.showErrors(response: ErrorResponse?, mViewMape: HashMap<String, View>? = null) {
    response?.showErrors(this, mViewMape)
}

/**
 * A null text shows nothing, and isSuccess is passed straight to showColoredToast.
 */
fun Activity.showToast(toastText: String?, isSuccess: Boolean) {
    toastText?.let { ToastHelper.instance.showColoredToast(this, it, isSuccess) }
}
