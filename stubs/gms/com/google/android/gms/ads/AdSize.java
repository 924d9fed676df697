// Stand-in for Google Play services' ad size (not served by any registry).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
