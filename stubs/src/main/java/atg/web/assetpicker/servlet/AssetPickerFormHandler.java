// Stand-in of the host: the form handler of the asset picker, which chooses the view shown.
package atg.web.assetpicker.servlet;

import atg.epub.servlet.AssetInfo;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

public class AssetPickerFormHandler {
  private AssetInfo mAssetInfo;
  private String mView;
  private final String mDefaultView = "Search";

  public void setAssetInfo(AssetInfo pAssetInfo) { mAssetInfo = pAssetInfo; }

  /** What the picker of the request was opened with. */
  public AssetInfo getAssetInfo(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    return mAssetInfo;
  }

  public String getDefaultView() { return mDefaultView; }

  /** The view shown; when none was set, the default view is worked out. */
  public String getView() {
    if (mView == null)
      calculateDefaultView();
    return mView;
  }

  public void setView(String pView) { mView = pView; }

  protected void calculateDefaultView() { setView(getDefaultView()); }
}
