/*
 * Wraps text or an Integer in an Editable from the shared Editable.Factory, and picks one of two
 * callbacks depending on whether a string is null or empty.
 */
package com.zalberio.afcommonlibrary.extensions;

import android.text.Editable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EditableExtensionsKt {
	
	public static final Editable integerToEditable(Integer num) {
		// String.valueOf on a null Integer gives the text "null", so a null num yields an Editable
		// holding those four characters.
		Editable newEditable = Editable.Factory.getInstance().newEditable(String.valueOf(num));
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newEditable, "getInstance().newEditable(this.toString())");
		return newEditable;
	}

	public static final Editable stringToEditable(String str) {
		Editable newEditable = Editable.Factory.getInstance().newEditable(str);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newEditable, "getInstance().newEditable(this)");
		return newEditable;
	}

	public static final boolean ifEmptyOrElse(String str, Function0<Unit> fTrue, Function0<Unit> fElse) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fTrue, "fTrue");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fElse, "fElse");
		boolean z = false;
		// Only null or zero length counts as empty, so a string of spaces runs fElse; exactly one
		// callback runs and the returned boolean tells which.
		if (str == null || str.length() == 0) {
			z = true;
		}
		if (z) {
			fTrue.invoke();
		} else {
			fElse.invoke();
		}
		return z;
	}

}
