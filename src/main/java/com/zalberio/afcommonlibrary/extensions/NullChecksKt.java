package com.zalberio.afcommonlibrary.extensions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NullChecksKt {

	/**
	 * @param obj Object
	 * @param f Fun
	 * @return boolean
	 */
	public static final boolean runIfNull(Object obj, Function0<Unit> f) {
		// Returns true, and runs f, only when obj is null.
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "f");
		boolean z = false;
		if (obj == null) {
			z = true;
			f.invoke();
		}
		return z;
	}

	/**
	 * @param obj Object
	 * @param fTrue Fun
	 * @param fElse Fun
	 * @return boolean
	 */
	public static final boolean runIfNullElse(Object obj, Function0<Unit> fTrue, Function0<Unit> fElse) {
		// Exactly one of the two functions runs; the return value says whether obj was null.
		boolean z;
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fTrue, "fTrue");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fElse, "fElse");
		if (obj == null) {
			z = true;
		} else {
			z = false;
		}
		if (z) {
			fTrue.invoke();
		} else {
			fElse.invoke();
		}
		return z;
	}

}
