// Stand-in for a string helper of the UTDID device-id SDK (obfuscated name f); the served utdid jar
// lacks this package and clashes with the app's own com.ta.utdid2.device.b, so it stays off the class
// path.
package com.ta.utdid2.a.a;

public class f {
    /** True for null or empty text. */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
