package com.zalberio.afcommonlibrary.constants.permissions;

/**
 * Request codes of runtime-permission requests, so that the code a fragment asks with and the one
 * its onRequestPermissionsResult checks are the same number.
 */
public final class RequestCodes {

    /**
     * The code of the coarse/fine location request. It is 100, the value the app's location
     * requests already use (they pass Limits.INSTANCE.getMaxCount()).
     */
    private static final int LOCATION_REQUEST_CODE = 100;

    /**
     * The class only holds constants and is never instantiated.
     */
    private RequestCodes() {

    }

    /**
     * This must stay within 0..65535, because AndroidX rejects larger request codes for permission
     * requests.
     */
    public static int getLocationRequestCode() {
        return LOCATION_REQUEST_CODE;
    }
}
