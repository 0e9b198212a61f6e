/*
 * Reformats a date string: the receiver SimpleDateFormat parses it into a Date, and a second
 * formatter built from the requested pattern and a Language-derived locale prints it. Any failure
 * yields null rather than an exception.
 */
package com.zalberio.afcommonlibrary.extensions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.zalberio.afcommonlibrary.enums.Language;

public final class DateFormatKt {

	/* Default-argument variant of convertDateFormat(). */
	public static String convertDateFormat$default(SimpleDateFormat simpleDateFormat, String str, String str2, Language language, int i, Object obj) {
		// Mask bit value 4 marks the language argument as omitted, so it falls back to
		// Language.en.
		if ((i & 4) != 0) {
			language = Language.en;
		}
		return convertDateFormat(simpleDateFormat, str, str2, language);
	}

	/**
	 * @param simpleDateFormat SimpleDateFormat the date string is parsed with
	 * @param dateTimeString String date
	 * @param expectedFormat String format of the returned date
	 * @return String?
	 */
	public static final String convertDateFormat(SimpleDateFormat simpleDateFormat, String dateTimeString, String expectedFormat, Language language) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(simpleDateFormat, "<this>");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dateTimeString, "dateTimeString");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectedFormat, "expectedFormat");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(language, "lang");
		// The locale is built from the enum constant's name, so Language.en gives new
		// Locale("en"), which governs locale-sensitive output such as month names in an "MMM"
		// pattern.
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(expectedFormat, new Locale(language.name()));
		try {
			return simpleDateFormat2.format(simpleDateFormat.parse(dateTimeString));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
