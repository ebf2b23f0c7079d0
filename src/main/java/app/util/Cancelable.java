package app.util;

/** An operation that can be canceled. */
public interface Cancelable {
  /**
   * Requests that the operation stop.
   */
  void cancel();
}
