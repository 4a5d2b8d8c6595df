// Stand-in of the host: the asset manager's configuration, with the session's info.
package atg.web.assetmanager;

public class AssetManagerConfiguration {
  private static final AssetManagerConfiguration sConfiguration = new AssetManagerConfiguration();
  private final SessionInfo mSessionInfo = new SessionInfo();

  public static AssetManagerConfiguration getConfiguration() { return sConfiguration; }

  public SessionInfo getSessionInfo() { return mSessionInfo; }
}
