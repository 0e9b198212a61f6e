package com.zalberio.afcommonlibrary;

/**
 * Raw resource id of the server certificate; it must match the build's resource table.
 */
public final class MiscResIds {

	public static final int serverCertificate = 2131689472;
}
