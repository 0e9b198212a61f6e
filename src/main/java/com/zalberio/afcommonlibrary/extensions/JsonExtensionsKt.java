package com.zalberio.afcommonlibrary.extensions;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsonExtensionsKt {

	/**
	 * Joins the keys and values into a query string; array values become key[]=value pairs.
	 */
	public static final String toQueryString(JSONObject jSONObject) {
		// Values are URL encoded, so "&", "=" or spaces cannot change the query. Example:
		// {"a":1,"b":[2,3]} becomes "a=1&b[]=2&b[]=3".
		try {
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jSONObject, "<this>");
			StringBuilder sb = new StringBuilder();
			Iterator<String> keys = jSONObject.keys();
			Intrinsics.checkNotNullExpressionValue(keys, "keys");
			while (keys.hasNext()) {
				String key = keys.next();
				Object obj = jSONObject.get(key);
				if (obj instanceof JSONArray) {
					JSONArray jSONArray = (JSONArray) obj;
					int length = jSONArray.length();
					int i = 0;
					if (length > 0) {
						while (true) {
							int i2 = i + 1;
							sb.append(key + "[]=" + Uri.encode(String.valueOf(jSONArray.get(i))));
							// Adds "&" between array items; the separator after the array comes
							// from the keys check below.
							if (i < jSONArray.length() - 1) {
								sb.append("&");
							}
							if (i2 >= length) {
								break;
							}
							i = i2;
						}
					}
				} else {
					sb.append(key);
					sb.append("=");
					sb.append(Uri.encode(String.valueOf(obj)));
				}
				// An empty array adds no pairs but still gets a separator here, which can leave
				// "&&" or a trailing "&".
				if (keys.hasNext()) {
					sb.append("&");
				}
			}
			String sb2 = sb.toString();
			kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sb2, "sb.toString()");
			return sb2;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/* Rethrows the checked JSONException unchanged without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The checked exception escapes without a throws clause, so callers see the JSONException
		// as it was thrown.
		throw (T) thrown;
	}

}
