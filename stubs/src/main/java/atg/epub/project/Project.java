// Stand-in of the host: a project, editable or not, working in one workspace.
package atg.epub.project;

import atg.versionmanager.Workspace;
import java.util.Collection;

public class Project {
  private final Workspace mWorkspace;
  private final boolean mEditable;

  public Project(Workspace pWorkspace, boolean pEditable) {
    mWorkspace = pWorkspace;
    mEditable = pEditable;
  }

  public boolean isEditable() { return mEditable; }

  /** The name of the project's workspace. */
  public String getWorkspace() { return mWorkspace.getName(); }

  /** The asset versions the project has changed. */
  public Collection getAssets() { return mWorkspace.getWorkingVersions(); }
}
