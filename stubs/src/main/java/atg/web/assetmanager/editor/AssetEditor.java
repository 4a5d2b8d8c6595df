// Stand-in of the host: the asset editor, whose context names the edited asset and its parent.
package atg.web.assetmanager.editor;

import atg.nucleus.GenericService;

public class AssetEditor extends GenericService {

  /** The URIs of the asset being edited and of its parent. */
  public static class AssetContext {
    private String mAssetURI;
    private String mParentAssetURI;

    public String getAssetURI() { return mAssetURI; }
    public void setAssetURI(String pURI) { mAssetURI = pURI; }

    public String getParentAssetURI() { return mParentAssetURI; }
    public void setParentAssetURI(String pURI) { mParentAssetURI = pURI; }
  }

  private final AssetContext mAssetContext = new AssetContext();

  public AssetContext getAssetContext() { return mAssetContext; }
}
