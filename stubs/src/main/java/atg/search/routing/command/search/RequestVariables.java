// Stand-in of the host: RequestVariables, the named values a request passes to search rules.
package atg.search.routing.command.search;

import java.util.HashMap;
import java.util.Map;

public class RequestVariables {
  private final Map<String, String> mVars = new HashMap<String, String>();

  public Map<String, String> getVars() { return mVars; }
}
