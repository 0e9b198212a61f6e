/*
 * Lets Kotlin code call the static helpers on EditableExtensionsKt, NullChecksKt,
 * ImageViewExtensionsKt and FragmentExtensionsKt as extensions. Each wrapper passes its receiver
 * as the first argument and adds defaults for trailing parameters. The two reflection helpers at
 * the end work on any object without forwarding.
 */
package com.zalberio.afcommonlibrary.extensions

import android.text.Editable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Callback
import com.zalberio.afcommonlibrary.api.models.ErrorResponse

/*
 * Extension forms of the helpers in this package, for Kotlin callers.
 */

fun String?.ifEmptyOrElse(fTrue: () -> Unit, fElse: () -> Unit): Boolean = EditableExtensionsKt.ifEmptyOrElse(this, fTrue, fElse)

fun Any?.runIfNull(f: () -> Unit): Boolean = NullChecksKt.runIfNull(this, f)

fun Any?.runIfNullElse(run: () -> Unit, elseRun: () -> Unit): Boolean = NullChecksKt.runIfNullElse(this, run, elseRun)

/**
 * refresh and callback can be left out, defaulting to false and null.
 */
fun ImageView.loadImage(url: String?, imageMode: Int, errorImageMode: Int, refresh: Boolean = false, callback: Callback? = null) =
    ImageViewExtensionsKt.loadImage(this, url, imageMode, errorImageMode, refresh, callback)

fun ImageView.loadImageUrl(url: String?, callback: Callback? = null) = ImageViewExtensionsKt.loadImageUrl(this, url, callback)

fun ImageView.loadImageWithSizes(path: String?, widthRes: Int, heightRes: Int, placeHolder: Int, errorDrawable: Int) =
    ImageViewExtensionsKt.loadImageWithSizes(this, path, widthRes, heightRes, placeHolder, errorDrawable)

fun String?.stringToEditable(): Editable = EditableExtensionsKt.stringToEditable(this)

fun Fragment.hideKeyboard() = FragmentExtensionsKt.hideKeyboard(this)

fun Fragment.showErrors(errorResponse: ErrorResponse?, viewsMap: HashMap<String, View>? = null) =
    FragmentExtensionsKt.showErrors(this, errorResponse, viewsMap)

fun Fragment.showErrorDialog(errorResponse: ErrorResponse?) = FragmentExtensionsKt.showErrorDialog(this, errorResponse)

fun Fragment.showMessageDialog(message: String, cancelable: Boolean = false) = FragmentExtensionsKt.showMessageDialog(this, message, cancelable)

fun Fragment.showToast(message: String?, success: Boolean = false) = FragmentExtensionsKt.showToast(this, message, success)

/**
 * Unlike showToast, success has no default here and must be given.
 */
fun Fragment.showToastRes(messageResId: Int, success: Boolean) = FragmentExtensionsKt.showToastRes(this, messageResId, success)

/** Calls the named no-argument method by reflection; null when it is missing or gives no T. */
inline fun <reified T> Any.callMethodSafelyForResultAs(method: String): T? = try {
    // getMethod finds only public no-argument methods, inherited ones included, and as? gives null
    // when the result is null or not a T.
    javaClass.getMethod(method).invoke(this) as? T
} catch (e: Exception) {
    // Every Exception ends here, so a missing method, a denied access and an exception thrown by
    // the method itself all give null.
    null
}

/** Copies every field value of [other], including inherited ones, onto this object. */
fun Any.copyAttributesFrom(other: Any) {
    // Walks other's class chain, so this must be an instance of each class in it (for example the
    // same class), or field.set throws.
    var clazz: Class<*>? = other.javaClass
    while (clazz != null) {
        for (field in clazz.declaredFields) {
            if (java.lang.reflect.Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            field.set(this, field.get(other))
        }
        clazz = clazz.superclass
    }
}
