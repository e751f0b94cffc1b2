// Stand-in for the UTDID store of the UTDID device-id SDK (obfuscated name c_2), which the app's own
// com.ta.utdid2.device.b reads; the served utdid jar clashes with that class, so it stays off the
// class path.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Keeps this device's UTDID in the app's preferences: the first call makes a random 24-character
 * value and stores it, later calls read it back.
 */
class c_2
{
  private static final String PREFS = "utdid";
  private static final String KEY = "utdid_value";
  private static c_2 instance;

  private final String value;

  private c_2(String value)
  {
    this.value = value;
  }

  static synchronized c_2 a(Context context)
  {
    if (instance == null)
    {
      SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
      String stored = preferences.getString(KEY, null);
      if (stored == null || stored.length() == 0)
      {
        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
        preferences.edit().putString(KEY, stored).apply();
      }
      instance = new c_2(stored);
    }
    return instance;
  }

  String getValue()
  {
    return value;
  }
}
