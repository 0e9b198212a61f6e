package com.zalberio.afcommonlibrary;

/**
 * Raw resource id for a menu; it must match the build's resource table.
 */
public final class MiscResIds {

	public static final int menuRes = 2131689472;
}
