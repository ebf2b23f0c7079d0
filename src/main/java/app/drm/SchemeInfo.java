/*
 * Immutable description of one DRM scheme: its UUID, initialization data and multi-session flag.
 * It also carries a device-wide flag computed once when the class loads.
 */
package app.drm;

import java.util.UUID;

import app.crypto.SessionCrypto;
import app.util.DeviceInfo;

public final class SchemeInfo implements SessionCrypto {
  public final UUID uuid;
  public final boolean multiSession;
  public final byte[] initData;

  // True on the Amazon AFTM and AFTB models.
  public static final boolean isAmazonFireTv;

  static {
    // The constant is on the left of each equals call, so a null manufacturer or model gives false
    // instead of throwing.
    isAmazonFireTv =
        "Amazon".equals(DeviceInfo.manufacturer)
            && ("AFTM".equals(DeviceInfo.model) || "AFTB".equals(DeviceInfo.model));
  }

  public SchemeInfo(UUID uuid, byte[] initData, boolean multiSession) {
    this.uuid = uuid;
    this.initData = initData;
    this.multiSession = multiSession;
  }
}
