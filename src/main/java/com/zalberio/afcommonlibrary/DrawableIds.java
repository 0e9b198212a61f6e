/*
 * Holds drawable resource ids as static int constants: three given as fixed numbers and two read
 * from the generated R class.
 */
package com.zalberio.afcommonlibrary;

public final class DrawableIds {
	public final static int firstDrawableRes = 2131165320;
	public final static int secondDrawableRes = 2131165361;
	public final static int thirdDrawableRes = 2131165443;
	public final static int defaultImage = R.drawable.default_image;
	public final static int loading_placeholder = R.drawable.loading_placeholder;
}
