// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.android.sdk;

/**
 * The older SDK's handle. The program only declares a field of this type.
 */
public class GSSDK {
}
