// Stand-in for the device record of the UTDID device-id SDK (obfuscated name a), which the app's own
// com.ta.utdid2.device.b builds; the served utdid jar clashes with that class, so it stays off the
// class path.
package com.ta.utdid2.device;

/**
 * Device record built by {@link b}: device id, IMSI, creation time, the stored UTDID value and a
 * checksum over them.
 */
public class a
{
  private String deviceId = "";
  private String imei = "";
  private String imsi = "";
  private String utdid = "";
  private long creationTime = 0L;
  private long checksum = 0L;

  /** The device id. */
  public String getDeviceId()
  {
    return deviceId;
  }

  void d(String deviceId)
  {
    this.deviceId = deviceId;
  }

  /** The IMEI. */
  String f()
  {
    return imei;
  }

  void b(String imei)
  {
    this.imei = imei;
  }

  /** The creation time in milliseconds. */
  long a()
  {
    return creationTime;
  }

  void b(long creationTime)
  {
    this.creationTime = creationTime;
  }

  /** The IMSI. */
  public String getImsi()
  {
    return imsi;
  }

  void c(String imsi)
  {
    this.imsi = imsi;
  }

  /** The stored UTDID value. */
  String e()
  {
    return utdid;
  }

  void e(String utdid)
  {
    this.utdid = utdid;
  }

  /** The checksum set by {@link b}. */
  void a(long checksum)
  {
    this.checksum = checksum;
  }
}
