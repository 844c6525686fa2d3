/*
 * Compile-time constants describing this build: its type, the debug and logging switches, the app
 * and SDK version codes and names, the product name, the application id and the library version.
 */
package com.talnero.buildinfo;

public final class BuildInfo {
	public static final boolean DEBUG = false;
	public static final String BUILD_TYPE = "release";

	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 212;
	public static final String VERSION_NAME = "2.1.2.1";

	public static final int SDK_VERSION_CODE = 4050418;
	public static final String SDK_VERSION_NAME = "5.4.18";

	public static final boolean LOG_ENABLED = true;

	public static final String PRODUCT_NAME = "ExampleApp";
	public static final String APPLICATION_ID = "com.talnero." + "adshonor";
	public static final String LIBRARY_VERSION = "1.2.8";
}
