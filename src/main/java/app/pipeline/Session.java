/*
 * Gives pipeline steps the current request and sink; enabled unless overridden.
 */
package app.pipeline;

import app.request.Request;
import app.sink.Sink;

public interface Session {
  public Request getRequest();

  public Sink getSink();

  default boolean isEnabled() {
    return true;
  }
}
