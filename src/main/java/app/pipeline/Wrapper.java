package app.pipeline;

/**
 * A session that wraps another session.
 */
public interface Wrapper extends Session {
  /**
   * Returns the session this one wraps.
   */
  Session getNext();
}
