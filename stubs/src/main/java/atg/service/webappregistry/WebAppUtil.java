// Stand-in of the host: the registry of deployed web applications.
package atg.service.webappregistry;

import java.util.HashMap;
import java.util.Map;

public class WebAppUtil {
  private static final Map<String, String> sContexts = new HashMap<>();

  /** Registers the context root (without its leading slash) of a web application. */
  public static void registerWebApp(String pName, String pContext) { sContexts.put(pName, pContext); }

  /** The context root of the web application of that name, null if none is deployed. */
  public static String getWebAppContext(String pName) { return sContexts.get(pName); }
}
