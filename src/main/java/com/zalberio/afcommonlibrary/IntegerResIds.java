package com.zalberio.afcommonlibrary;

/**
 * Raw resource ids kept as plain constants; they must match the generated resource table of the
 * build they ship with.
 */
public final class IntegerResIds {

	public static final int firstIntegerRes = 2131034178;
	public static final int secondIntegerRes = 2131034199;
}
