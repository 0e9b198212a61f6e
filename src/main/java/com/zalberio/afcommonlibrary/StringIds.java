/*
 * Gives the common library's string resource ids fixed names, each the same int as its R.string
 * entry, to pass to getString or a toast.
 */
package com.zalberio.afcommonlibrary;

/**
 * Strings of the common library.
 */
public final class StringIds {
    /**
     * The error ids keep their resources' snake_case names, unlike the camelCase labels below.
     */
    public static final int error_auth_failure = R.string.error_auth_failure;
    public static final int error_network = R.string.error_network;
    public static final int error_network_timeout = R.string.error_network_timeout;
    public static final int error_parse = R.string.error_parse;
    public static final int error_server = R.string.error_server;
    public static final int error_unknown = R.string.error_unknown;
    public static final int female = R.string.female;
    public static final int male = R.string.male;
    public static final int subtitleLabel = R.string.subtitleLabel;
    public static final int titleLabel = R.string.titleLabel;
}
