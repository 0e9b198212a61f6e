/*
 * Wraps HTML text in a page whose body is justified gray text and loads it as UTF-8 with no base
 * URL; null text loads an empty page.
 */
package com.zalberio.afcommonlibrary.extensions;

import android.webkit.WebView;

public final class WebViewExtensionsKt {

	/**
	 * @param webView WebView
	 * @param textString String?
	 */
	public static final void loadHtmlText(WebView webView, String textString) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "<this>");
		StringBuilder sb = new StringBuilder();
		if (textString != null) {
			sb.append("<html>");
			sb.append("<body style='text-align:justify;color:gray;'>");
			sb.append(textString);
			sb.append("</body>");
			sb.append("</html>");
		}
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
	}

}
