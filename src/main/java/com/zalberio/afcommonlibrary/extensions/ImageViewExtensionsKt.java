package com.zalberio.afcommonlibrary.extensions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zalberio.afcommonlibrary.util.UrlBuilder;

import java.io.File;
import java.util.Calendar;

public final class ImageViewExtensionsKt {

	/* Appends the integer resource value to the path, then loads the image. */
	public static final void loadImageWithSize(ImageView imageView, String str, int i, int i2, int i3) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "<this>");
		int integer = imageView.getContext().getResources().getInteger(i);
		// Mask 24 sets bits 8 and 16, so refresh is false and the callback is null. Example: path
		// "img" with resource value 200 loads "img/200".
		loadImage$default(imageView, str + '/' + integer, i2, i3, false, null, 24, null);
	}

	/* Appends both integer resource values to the path, then loads the image. */
	public static final void loadImageWithSizes(ImageView imageView, String str, int i, int i2, int i3, int i4) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "<this>");
		int integer = imageView.getContext().getResources().getInteger(i);
		int integer2 = imageView.getContext().getResources().getInteger(i2);
		// Example: "img" with values 200 and 100 loads "img/200/100".
		loadImage$default(imageView, str + '/' + integer + "/" + integer2, i3, i4, false, null, 24, null);
	}

	/* Default-argument variant of loadImage(). */
	public static void loadImage$default(ImageView imageView, String str, int i, int i2, boolean z, Callback callBack, int i3, Object obj) {
		boolean z2;
		if ((i3 & 8) != 0) {
			z2 = false;
		} else {
			z2 = z;
		}
		if ((i3 & 16) != 0) {
			callBack = null;
		}
		loadImage(imageView, str, i, i2, z2, callBack);
	}

	/**
	 * @param imageView : ImageView on which image should load
	 * @param url : URL string
	 * @param placeHolder : Placeholder drawable resource id
	 * @param errorDrawable : Error drawable resource id
	 * @param refresh : Whether the image should refresh or not
	 */
	public static final void loadImage(ImageView imageView, String url, int placeHolder, int errorDrawable, boolean refresh, Callback callBack) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "<this>");
		UrlBuilder instance = UrlBuilder.instance;
		Context context = imageView.getContext();
		kotlin.jvm.internal.Intrinsics.checkNotNull(context);
		// An empty or null built URL shows the error drawable and reports onError(null) without
		// calling Picasso.
		String buildServerUrl = instance.buildServerUrl(context, url);
		if (buildServerUrl == null || buildServerUrl.length() == 0) {
			imageView.setImageResource(errorDrawable);
			if (callBack != null) {
				callBack.onError(null);
				return;
			}
			return;
		}
		// Clears Picasso's cached copy, then appends a timestamp so the next request cannot match
		// the old cache key, e.g. "…?dt=1700000000000". The appended query assumes the URL has no
		// query string of its own.
		if (refresh) {
			Picasso.get().invalidate(buildServerUrl);
			buildServerUrl = buildServerUrl + "?dt=" + Calendar.getInstance().getTimeInMillis();
		}
		Picasso.get().load(buildServerUrl).placeholder(placeHolder).error(errorDrawable).into(imageView, callBack);
	}

	/* Default-argument variant of loadImageUrl(). */
	public static void loadImageUrl$default(ImageView imageView, String str, Callback callBack, int i, Object obj) {
		if ((i & 2) != 0) {
			callBack = null;
		}
		loadImageUrl(imageView, str, callBack);
	}

	/**
	 * @param imageView : ImageView on which image should load
	 * @param url : URL string
	 */
	public static final void loadImageUrl(ImageView imageView, String url, Callback callBack) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "<this>");
		// Unlike loadImage, an empty URL leaves the image unchanged and only signals the callback.
		if (url == null || url.length() == 0) {
			if (callBack != null) {
				callBack.onError(null);
				return;
			}
			return;
		}
		UrlBuilder instance = UrlBuilder.instance;
		Context context = imageView.getContext();
		kotlin.jvm.internal.Intrinsics.checkNotNull(context);
		String buildServerUrl = instance.buildServerUrl(context, url);
		Picasso.get().load(buildServerUrl).into(imageView, callBack);
	}

	/**
	 * @param imageView : ImageView on which image should load
	 * @param file : File object
	 */
	public static final void setImageFile(ImageView imageView, File file) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "<this>");
		// A null file leaves the current image in place.
		if (file != null) {
			imageView.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
		}
	}

}
