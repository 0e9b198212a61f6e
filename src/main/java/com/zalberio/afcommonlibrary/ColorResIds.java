/*
 * Exposes two fixed int resource ids, one per dialog button, as static constants for direct
 * lookup.
 */
package com.zalberio.afcommonlibrary;

/**
 * Raw resource ids kept as plain constants; they must match the generated resource table of the
 * build they ship with.
 */
public final class ColorResIds {

	public static final int dialogNegativeButton = 2131034178;
	public static final int dialogPositiveButton = 2131034199;
}
