/*
 * Builds an a instance once per process from a value read through c_2, two strings from d and the
 * current time, then stamps it with an Adler-32 checksum of five of its fields. b(Context) is the
 * entry point and caches the result.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.a.a.f;

import java.util.zip.Adler32;

public class b
{
  static final Object d_3 = new Object();
  private static a a;

  private static a a(Context context)
  {
    if (context != null)
    {
      synchronized (d_3)
      {
        String value = c_2.a(context).getValue();
        // When f.a returns true for the stored value, nothing is built and the method falls
        // through to return null.
        if (!f.a(value))
        {
          // drop a trailing newline from the stored value
          String trimmed = value.endsWith("\n") ? value.substring(0, -1 + value.length()) : value;
          a info = new a();
          long now = System.currentTimeMillis();
          String first = com.ta.utdid2.a.a.d.a(context);
          String second = com.ta.utdid2.a.a.d.c(context);
          info.d(first);
          info.b(first);
          info.b(now);
          info.c(second);
          info.e(trimmed);
          // Runs last because the checksum reads fields set above.
          info.a(a(info));
          return info;
        }
      }
    }
    return null;
  }

  static long a(a info)
  {
    long checksum = 0L;
    if (info != null)
    {
      Object[] fields = new Object[5];
      fields[0] = info.f();
      fields[1] = info.getDeviceId();
      fields[2] = Long.valueOf(info.a());
      fields[3] = info.getImsi();
      fields[4] = info.e();
      // A null field formats as the text null, so it still adds to the string.
      String joined = String.format("%s%s%s%s%s", fields);
      if (!f.a(joined))
      {
        Adler32 adler = new Adler32();
        adler.reset();
        adler.update(joined.getBytes());
        checksum = adler.getValue();
      }
    }
    return checksum;
  }

  public static synchronized a b(Context context)
  {
    // Only a non-null result is cached. If building fails, a stays null and the next call tries
    // again.
    if (a != null)
      return a;
    if (context != null)
      return a = a(context);
    return null;
  }
}
