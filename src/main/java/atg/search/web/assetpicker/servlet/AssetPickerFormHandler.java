package atg.search.web.assetpicker.servlet;

import atg.epub.servlet.AssetInfo;
import atg.multisite.SiteManager;
import atg.search.query.config.SearchConfigNameService;
import atg.web.util.AssetUtil;

/**
 * This class contains the logic necessary to choose the default view for an
 * asset picker. In a search scenario it selects the "Browse" view explicitly
 * instead of using the default view calculated by the superclass.
 *
 */
public class AssetPickerFormHandler
  extends atg.web.assetpicker.servlet.AssetPickerFormHandler
{
  public static final String CLASS_VERSION =
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetpicker/servlet/AssetPickerFormHandler.java#2 $$Change: 651448 $";

  /**
   * Must be set whenever multisite is enabled, because calculateDefaultView calls it without a
   * null check once a tree component path is present.
   */
  private SearchConfigNameService mSearchConfigNameService;

  public SearchConfigNameService getSearchConfigNameService()
  {
    return mSearchConfigNameService;
  }

  public void setSearchConfigNameService(SearchConfigNameService pSearchConfigNameService)
  {
    mSearchConfigNameService = pSearchConfigNameService;
  }

  /**
   * Calculate the default view. When multisite is enabled, two checks are
   * performed:
   * <ol>
   *   <li/>Check if the asset info contains a tree component path.
   *   <li/>Check that the search dimension tree contains the "site" service.
   * </ol>
   * If both pass we're in a search scenario and the view is set to "Browse",
   * otherwise the superclass behaviour is used.
   */
  @Override
  protected void calculateDefaultView()
  {
    if (SiteManager.getSiteManager().isMultisiteEnabled()){
      AssetInfo ai = getAssetInfo(AssetUtil.getCurrentRequest(), null);
      String treeComponentPath = (String) ai.getAttributes().get("treeComponent");
      // Both conditions are required: an empty "treeComponent" attribute counts the same as a
      // missing one, and the "site" service must be in the search dimension tree.
      if (treeComponentPath != null && treeComponentPath.length()>0 && getSearchConfigNameService().isSearchDimensionTreeContainsService("site")){
        setView("Browse");
        return;
      }
    }
    // Reached when multisite is off or either check fails, so non-search pickers keep the
    // superclass default view.
    super.calculateDefaultView();
  }
}
