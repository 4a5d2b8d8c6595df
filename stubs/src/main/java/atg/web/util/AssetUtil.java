// Stand-in of the host: the current request for asset pages.
package atg.web.util;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class AssetUtil {
  public static DynamoHttpServletRequest getCurrentRequest() { return ServletUtil.getCurrentRequest(); }
}
