// Stand-in of the host: a droplet that renders a list of assets.
package atg.web.assetmanager.list;

import atg.droplet.DropletException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import java.io.IOException;
import java.util.List;
import javax.servlet.ServletException;

public abstract class PageableAssetListDroplet extends DynamoServlet {
  /** The assets the droplet lists, null when none. */
  protected abstract List getAllAssets(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletException;

  /**
   * Renders "output" with the assets in the "assets" parameter, "empty" when there are none, or
   * "error" with the message in "errorMsg".
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    List assets;
    try {
      assets = getAllAssets(pRequest, pResponse);
    } catch (DropletException e) {
      pRequest.setParameter("errorMsg", e.getMessage());
      pRequest.serviceLocalParameter("error", pRequest, pResponse);
      return;
    }
    if (assets == null || assets.isEmpty()) {
      pRequest.serviceLocalParameter("empty", pRequest, pResponse);
      return;
    }
    pRequest.setParameter("assets", assets);
    pRequest.serviceLocalParameter("output", pRequest, pResponse);
  }
}
