package atg.search.web.droplet;

import atg.core.i18n.MultiBundleFormatter;
import atg.droplet.DropletException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.web.assetmanager.list.PageableAssetListDroplet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Droplet returns a list of the derived search configurations of the specified base search
 * config. Each derived Search Config list item displays the full folder path
 * to the specified derived Search Config.
 *
 */

public class DerivedSearchConfigList
  extends PageableAssetListDroplet
{
  public static  String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/droplet/DerivedSearchConfigList.java#2 $$Change: 651448 $";


  public static final String BASE_SEARCH_CONFIG   = "baseSearchConfig";

  public static final String PATH_SEPARATOR = "/";

  private MultiBundleFormatter  mMultiBundleFormatter;

  private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager;

  //-------------------------------------
  /**
   * @return the MultiBundleFormatter
   */
  public MultiBundleFormatter getMultiBundleFormatter()
  {
    return mMultiBundleFormatter;
  }

  //-------------------------------------
  /**
   * @param pMultiBundleFormatter the MultiBundleFormatter to set
   */
  public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter)
  {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  //-------------------------------------
  /**
   * @return the SearchConfigurationPropertyManager
   */
  public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager()
  {
    return mSearchConfigurationPropertyManager;
  }

  //-------------------------------------
  /**
   * @param pSearchConfigurationPropertyManager the SearchConfigurationPropertyManager to set
   */
  public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pSearchConfigurationPropertyManager)
  {
    mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
  }

  /**
   * Returns the derived search configs of the base search config as a List of
   * DerivedSearchConfig objects, or null if there are none.
   *
   * @param pRequest DynamoHttpServletRequest
   * @param pResponse DynamoHttpServletResponse
   * @return List
   * @exception DropletException
   */
  protected List getAllAssets(DynamoHttpServletRequest pRequest,DynamoHttpServletResponse pResponse)
    throws DropletException
  {
    RepositoryItem baseSearchConfig = (RepositoryItem)pRequest.getObjectParameter(BASE_SEARCH_CONFIG);
    // A missing base config is treated as an error with a bundle message, not as an empty list.
    if(baseSearchConfig == null) {
      String errorMsg = mMultiBundleFormatter.format("derivedSearchConfigList.error.noBaseSearchConfig", pRequest);
      throw (new DropletException(errorMsg));
    }

    List derivedSearchConfigAssets = new ArrayList();
    try {
      Set derivedSearchConfigs = (Set)baseSearchConfig.getPropertyValue(mSearchConfigurationPropertyManager.getGenericSearchConfigDerivedSearchConfigsPropertyName());
      // With no derived configs this returns null rather than an empty list.
      if(derivedSearchConfigs == null || derivedSearchConfigs.isEmpty())
        return null;

      Iterator scItr = derivedSearchConfigs.iterator();

      // List order is whatever order the set's iterator yields.
      while(scItr.hasNext()) {
        RepositoryItem searchConfig = (RepositoryItem)scItr.next();

        String assetURI = AssetUtils.createAssetURI(searchConfig);
        String displayName = getDisplayName(searchConfig);
        derivedSearchConfigAssets.add(new DerivedSearchConfig(displayName,assetURI));
      }

      return derivedSearchConfigAssets;
    }
    catch(AssetResolverException are) {
      throw new DropletException(are.getLocalizedMessage());
    }
    catch(Exception e) {
      // Only the localized message is kept; the original exception is not attached as a cause.
      throw new DropletException(e.getLocalizedMessage());
    }
  }

  private String getDisplayName(RepositoryItem pSearchConfig)
  {
    // For example, config "Cfg" under folder "Sub" inside top folder "Root" gives "/Root/Sub/Cfg".
    // A config with no parent folder gives "/Cfg".
    StringBuffer displayName = new StringBuffer();
    displayName.append(getSearchConfigPath(pSearchConfig));
    displayName.append(PATH_SEPARATOR);
    displayName.append(pSearchConfig.getItemDisplayName());

    return displayName.toString();
  }

  //-------------------------------------
  /**
   * Builds the folder path of the search config from its ancestor folder names.
   *
   * @param pSearchConfig the search config item
   * @return the folder path, each folder name preceded by the path separator
   */
  private String getSearchConfigPath(RepositoryItem pSearchConfig)
  {
    // Folder names are collected nearest-first and read back in reverse, so the path runs from the
    // top folder down.
    ArrayList folderNameStack = new ArrayList();
    // The loop body is empty because getParentFolder pushes each name as a side effect. The walk
    // stops at the first item that has no parent folder.
    for(RepositoryItem parentFolder = getParentFolder(pSearchConfig,folderNameStack);
        parentFolder != null;
        parentFolder = getParentFolder(parentFolder,folderNameStack)) {
    }


    StringBuffer searchConfigPath = new StringBuffer();
    // Starting the iterator at size() places it after the last element, so hasPrevious walks the
    // names from the top folder down.
    for(ListIterator fItr = folderNameStack.listIterator(folderNameStack.size());
        fItr.hasPrevious();) {
      searchConfigPath.append(PATH_SEPARATOR);
      searchConfigPath.append((String)fItr.previous());
    }

    return searchConfigPath.toString();
  }

  //-------------------------------------
  /**
   * Returns the first parent folder of the item and adds its display name to the stack.
   *
   * @param pItem the item whose parent folder is looked up
   * @return the parent folder, or null if there is none
   */
  private RepositoryItem getParentFolder(RepositoryItem pItem, List pFolderNameStack)
  {
    if(pItem == null)
      return null;

    Set parentFolders = (Set)pItem.getPropertyValue(mSearchConfigurationPropertyManager.getDimensionFolderParentDimensionFoldersPropertyName());
    if(parentFolders == null || parentFolders.isEmpty())
      return null;

    // Only the first parent is followed when there are several, and which one comes first depends
    // on the set's iteration.
    RepositoryItem parentFolder = (RepositoryItem)parentFolders.iterator().next();
    if(parentFolder == null)
      return null;


    // A folder with no display name adds null, which StringBuffer later appends as the text
    // "null".
    pFolderNameStack.add(parentFolder.getPropertyValue(mSearchConfigurationPropertyManager.getDimensionFolderDisplayNamePropertyName()));
    return parentFolder;
  }

  //
  // INNER CLASS: DerivedSearchConfig
  //
  public class DerivedSearchConfig
  {
    String mDisplayName;
    String mURI;

    DerivedSearchConfig(String pDisplayName, String pURI)
    {
      mDisplayName = pDisplayName;
      mURI         = pURI;
    }


    public void setDisplayName(String pDisplayName)
    {
      mDisplayName = pDisplayName;
    }

    public String getDisplayName()
    {
      return mDisplayName;
    }

    public void setURI(String pURI)
    {
      mURI = pURI;
    }

    public String getURI()
    {
      return mURI;
    }

  }  // End of DerivedSearchConfig Inner Class

}
