/*
 * Runs a servlet for a session on an input object.
 */
package app.pipeline;

import app.servlet.Servlet;

public interface Executor {
  Object execute(Session session, Servlet servlet, Object object);
}
