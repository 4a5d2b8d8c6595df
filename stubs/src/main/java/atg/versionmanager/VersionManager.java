// Stand-in of the host: finds workspaces and the assets of items.
package atg.versionmanager;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import java.util.HashMap;
import java.util.Map;

public class VersionManager extends GenericService {
  private final Map<String, Workspace> mWorkspaces = new HashMap<>();

  public void addWorkspace(Workspace pWorkspace) { mWorkspaces.put(pWorkspace.getName(), pWorkspace); }

  public Workspace getWorkspaceByName(String pName) throws VersionException { return mWorkspaces.get(pName); }

  public Asset getAsset(RepositoryItem pItem) throws VersionException { return new Asset(pItem); }
}
