// Stand-in of the host: finds the project of the session.
package atg.epub.servlet;

import atg.epub.project.Project;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.assetmanager.Utils;

public class VersioningLayerTools extends GenericService {
  public Project getProjectInSession(DynamoHttpServletRequest pRequest) { return Utils.getCurrentProject(); }
}
