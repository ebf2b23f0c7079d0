/*
 * One pipeline step mapping an input to an output.
 */
package app.pipeline;

public interface Stage {
  public Object apply(Session session, Object input);
}
