/*
 * Reads the Java specification version, the App Engine runtime version and the Jetty log class
 * from system properties once, when the class loads, each null when its property is unset, next to
 * a shared instance and a logger.
 */
package app.auth;

import java.util.logging.Logger;

class RuntimeInfo {
  static final RuntimeInfo INSTANCE = new RuntimeInfo();

  static final String javaSpecVersion = System.getProperty("java.specification.version");

  static final String appEngineVersion = System.getProperty("com.google.appengine.runtime.version");
  static final String jettyLogClass = System.getProperty("org.eclipse.jetty.util.log.class");

  static final Logger logger = Logger.getLogger(RuntimeInfo.class.getName());

  private TokenRequestBuilder delegate = null;
  private boolean enabled = false;
  private boolean checked = false;
}
