/*
 * Abstraction over a platform DRM engine, created per scheme UUID through DrmFactory. Callers open
 * a session, get a KeyRequest for it from scheme data, and hand the server's reply back through
 * provideKeyResponse. Both key calls declare NotProvisionedException; getProvisionRequest and
 * provideProvisionResponse carry the device provisioning exchange. Engine events reach the one
 * registered DrmEventListener. Sessions are ended with closeSession and the engine with release.
 */
package app.drm;

import android.media.DeniedByServerException;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.crypto.SessionCrypto;
import app.session.SessionEvent;

public interface DrmEngine {

  interface DrmFactory {
    DrmEngine createDrm(UUID uuid);
  }

  final class KeyRequest {

    private final byte[] data;
    private final String mimeType;
    private final int requestType;

    /**
     * Keeps the given array reference as is; nothing here copies it.
     */
    public KeyRequest(byte[] data, String mimeType, int requestType) {
      this.data = data;
      this.mimeType = mimeType;
      this.requestType = requestType;
    }

    public byte[] getData() {
      return data;
    }

    public String getMimeType() {
      return mimeType;
    }
  }

  final class ProvisionRequest {

    private final byte[] data;
    private final String defaultUrl;

    public ProvisionRequest(byte[] data, String defaultUrl) {
      this.data = data;
      this.defaultUrl = defaultUrl;
    }

    public byte[] getData() {
      return data;
    }

    public String getDefaultUrl() {
      return defaultUrl;
    }
  }

  // Listener for DRM events
  interface DrmEventListener {
    void onEvent(
        DrmEngine drm, byte[] sessionId, int event, int extra, byte[] data);
  }

  void setListener(DrmEventListener listener);

  Map queryStatus(byte[] key);

  ProvisionRequest getProvisionRequest();

  byte[] openSession() throws MediaDrmException;

  void restoreKeys(byte[] key, byte[] sessionId);

  void provideProvisionResponse(byte[] data) throws DeniedByServerException;

  int getMaxSessions();

  SessionCrypto createCryptoConfig(byte[] sessionId);

  void closeSession(byte[] sessionId);

  DrmEngine.KeyRequest getKeyRequest(
      byte[] sessionId,
      List schemeInfos,
      int keyType,
      HashMap<String, String>
          optionalKeyRequestParams)
  throws NotProvisionedException;

  byte[] provideKeyResponse(byte[] sessionId, byte[] responseData)
      throws DeniedByServerException, NotProvisionedException;

  void release();

  /**
   * Implementations that don't track session events need not override this.
   */
  default void onSessionEvent(byte[] sessionId, SessionEvent drmSessionException) {
    // No-op by default.
  }
}
