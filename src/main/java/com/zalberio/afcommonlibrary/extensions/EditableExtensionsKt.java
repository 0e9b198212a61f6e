package com.zalberio.afcommonlibrary.extensions;

import android.text.Editable;

import g.Unit;
import g.w.b.Function0;

public final class EditableExtensionsKt {
	
	public static final Editable integerToEditable(Integer num) {
		// A null number becomes the text "null".
		Editable newEditable = Editable.Factory.getInstance().newEditable(String.valueOf(num));
		g.w.c.Intrinsics.d(newEditable, "getInstance().newEditable(this.toString())");
		return newEditable;
	}

	public static final Editable stringToEditable(String str) {
		Editable newEditable = Editable.Factory.getInstance().newEditable(str);
		g.w.c.Intrinsics.d(newEditable, "getInstance().newEditable(this)");
		return newEditable;
	}

	public static final boolean ifEmptyOrElse(String str, Function0<Unit> fTrue, Function0<Unit> fElse) {
		g.w.c.Intrinsics.e(fTrue, "fTrue");
		g.w.c.Intrinsics.e(fElse, "fElse");
		boolean z = false;
		// Null and "" both count as empty and run fTrue.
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
