// Stand-in of the host: what the session is working on (application, asset editor).
package atg.web.assetmanager;

public class SessionInfo {
  private String mCurrentApplicationName;
  private String mAssetEditorViewPath;

  public String getCurrentApplicationName() { return mCurrentApplicationName; }
  public void setCurrentApplicationName(String pName) { mCurrentApplicationName = pName; }

  /** The Nucleus path of the asset editor showing the current asset. */
  public String getAssetEditorViewPath() { return mAssetEditorViewPath; }
  public void setAssetEditorViewPath(String pPath) { mAssetEditorViewPath = pPath; }
}
