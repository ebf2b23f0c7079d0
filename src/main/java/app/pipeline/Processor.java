/*
 * Turns an input object into a result for a session.
 */
package app.pipeline;

public interface Processor {
  public Object process(Session session, Object input);
}
