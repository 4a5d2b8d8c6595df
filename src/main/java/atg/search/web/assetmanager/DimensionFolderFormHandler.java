package atg.search.web.assetmanager;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * This formhandler extends TreeAssetRepositoryFormHandler to perform additional
 * handling of the dimension folder that the DimensionFolderFormHandler is handling.
 * It deletes any children that are no longer attached to the folder after an
 * update and re-sorts the affected folders.
 * It also verifies that the form's dimension service and dimension value properties
 * are valid before adding or updating the folder.
 */
public class DimensionFolderFormHandler extends
  TreeAssetRepositoryFormHandler {

  //-------------------------------------
  // member variables
  //-------------------------------------  

  /**
   * The revision number of this file.
   */
  public static String CLASS_VERSION =
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/DimensionFolderFormHandler.java#2 $$Change: 651448 $";

  /**
   * Child folder IDs captured in preUpdateItem. postUpdateItem removes the IDs still attached, and
   * the rest are deleted. This is null after clearForm, and postUpdateItem uses it without a null
   * check, so preUpdateItem must fill it first.
   */
  List mChildFolderIds;
  /**
   * Search config IDs captured in preUpdateItem, following the same rules as mChildFolderIds.
   */
  List mChildConfigIds;
  
  /**
   * The searchConfigurationPropertyManager to get property names from
   */
  private SearchConfigurationPropertyManager
    mSearchConfigurationPropertyManager;

  /**
   * The multi-bundle formatter component.
   */
  private MultiBundleFormatter mMultiBundleFormatter;
  
  /**
   * The search dimension manager to get dimension values from.
   */
  private SearchDimensionManagerService mSearchDimensionManager;
  
  //-------------------------------------
  // properties
  //-------------------------------------
  /** 
   * Set the List of ChildFolderIds
   * 
   * @param pChildFolderIds - The new list
   */
  public void setChildFolderIds (List pChildFolderIds){
    mChildFolderIds = pChildFolderIds;
  }
  /**
   * Get the ChildFolderIds
   *
   * @return the List of child dimension folder ids
   */
  public List getChildFolderIds (){
    return mChildFolderIds;
  }

  /** 
   * Set the List of ChildConfig Ids
   * 
   * @param pChildConfigIds - The new list
   */
  public void setChildConfigIds (List pChildConfigIds){
    mChildConfigIds = pChildConfigIds;
  }

  /**
   * Get the ChildConfig Ids
   *
   * @return the List of SearchConfig ids
   */
  public List getChildConfigIds (){
    return mChildConfigIds;
  }

  /**
   * Sets the property SearchConfigurationPropertyManager.
   *
   * @param pSearchConfigurationPropertyManager - a
   * <CODE>SearchConfigurationPropertyManager</CODE> value
   */
  public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager
                                                    pSearchConfigurationPropertyManager) {
    mSearchConfigurationPropertyManager = pSearchConfigurationPropertyManager;
  }


  /**
   * This method returns the property SearchConfigurationPropertyManager.
   *
   * @return a <CODE>SearchConfigurationPropertyManager</CODE> value contained in
   * this bean
   */
  public SearchConfigurationPropertyManager 
    getSearchConfigurationPropertyManager() { 
    return mSearchConfigurationPropertyManager; 
  }

  /**
   * Sets the property multiBundleFormatter.
   *
   * @param pMultiBundleFormatter - a <CODE>MultiBundleFormatter</CODE> value
   */
  public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter)
  {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  /**
   * This method returns the property multiBundleFormatter.
   *
   * @return a <CODE>MultiBundleFormatter</CODE> value contained in this bean
   */
  public MultiBundleFormatter getMultiBundleFormatter()
  {
    return mMultiBundleFormatter;
  }

  /**
   * Sets the property searchDimensionManager.
   *
   * @param pSearchDimensionManager - a <CODE>SearchDimensionManagerService</CODE> value
   */
  public void setSearchDimensionManager(SearchDimensionManagerService pSearchDimensionManager)
  {
    mSearchDimensionManager = pSearchDimensionManager;
  }


  /**
   * This method returns the property searchDimensionManager.
   *
   * @return a <CODE>SearchDimensionManagerService</CODE> value contained in
   * this bean
   */
  public SearchDimensionManagerService getSearchDimensionManager()
  {
    return mSearchDimensionManager;
  }


  /**
   * Override preAddItem to verify the form's dimension properties before adding
   * the requested item.
   *
   * @param pRequest the current request object
   * @param pResponse the current response object
   * @exception ServletException
   * @exception IOException
   */
  protected void preAddItem(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    // Verification only records form exceptions and never throws, so the base add logic has
    // already run when it reports.
    super.preAddItem(pRequest, pResponse);
    verifyFormSearchDimensionValue();

  }


  /**
   * Override postAddItem to resort the list of folders for the parent of the added folder.
   *
   * @param pRequest the current request object
   * @param pResponse the current response object
   * @exception ServletException
   * @exception IOException
   */
  protected void postAddItem(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    super.postAddItem(pRequest, pResponse);

    // A newly added folder changes its parent's child list, so the siblings are re-sorted.
    sortParentFolderChildrenFolders();

  }


  /**
   * Override preUpdateItem to verify the dimension service and value when
   * either of them is present in the form, and to remember the IDs of the
   * child folders and search configs this folder has before the update.
   *
   * @param pRequest the current request object
   * @param pResponse the current response object
   * @exception ServletException
   * @exception IOException
   */
  protected void preUpdateItem(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    if (isLoggingDebug()) {
      logDebug("DimensionFolderFormHandler.preUpdateItem");
    }
    
    //if the dimensionService or dimesionValue property has changed check to see if it is
    //valid or not
    
    SearchConfigurationPropertyManager propMgr = getSearchConfigurationPropertyManager();
    // Form values are keyed by upper-cased property names, so these names are upper-cased before
    // lookup, as in verifyFormSearchDimensionValue.
    String dimService = propMgr.getDimensionFolderDimensionServicePropertyName();
    String dimValue =  propMgr.getDimensionFolderDimensionValuePropertyName();
    
    // Verification runs only when the form carries the service or value key. An update that
    // touches neither keeps the stored dimension unchecked.
    if(doesKeyExist(getValue(), StringUtils.toUpperCase(dimService)) ||
       doesKeyExist(getValue(), StringUtils.toUpperCase(dimValue))){
      verifyFormSearchDimensionValue();
    }
    
    // On a form error, neither the snapshot nor the base preUpdateItem runs, and the ID lists keep
    // their earlier contents.
    if(getFormError()){
      return;
    }
    
    //get the list of children folders
    String childDimFoldersPropName = 
      propMgr.getDimensionFolderChildDimensionFoldersPropertyName();
    String searchConfigsPropName = propMgr.getDimensionFolderSearchConfigsPropertyName();

    // This runs before super.preUpdateItem, so the list read here is the folder's children before
    // the update.
    List folderChildren = 
      (List)getRepositoryItem().getPropertyValue(childDimFoldersPropName);

    // A fresh list on each update keeps IDs from an earlier request out of the diff. A null
    // property gives an empty list.
    mChildFolderIds = new ArrayList();
    for(int i=0; folderChildren!=null && i<folderChildren.size(); i++){
      RepositoryItem currChildFolder = 
        (RepositoryItem)folderChildren.get(i);
      String id = currChildFolder.getRepositoryId();
      mChildFolderIds.add(id);
    }

    List configChildren = (List)getRepositoryItem().getPropertyValue(searchConfigsPropName);
    mChildConfigIds = new ArrayList();
    for(int i=0; configChildren!=null && i<configChildren.size(); i++){
      RepositoryItem currChildConfig = 
        (RepositoryItem)configChildren.get(i);
      String id = currChildConfig.getRepositoryId();
      mChildConfigIds.add(id);
    } 
    // The base update runs only after both snapshots are taken.
    super.preUpdateItem(pRequest, pResponse);

  }


  /**
   * Override postUpdateItem to delete from the repository those children
   * that this folder had before the update but no longer has.
   *
   * @param pRequest the current request object
   * @param pResponse the current response object
   * @exception ServletException
   * @exception IOException
   */
  protected void postUpdateItem(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException
  {
    if (isLoggingDebug()) {
      logDebug("DimensionFolderFormHandler.preUpdateItem");
    }

    //get the list of children folders
    SearchConfigurationPropertyManager propMgr = getSearchConfigurationPropertyManager();
    String childDimFoldersPropName = 
      propMgr.getDimensionFolderChildDimensionFoldersPropertyName();
    String searchConfigsPropName = propMgr.getDimensionFolderSearchConfigsPropertyName();
    String dimFolderItemName = propMgr.getDimensionFolderItemName();
    String searchConfigItemName = propMgr.getSearchConfigItemName();    

    // Every ID still attached is dropped from the snapshot, leaving only detached children. For
    // example, before [a, b, c] and after [a, c] leaves [b] to delete.
    List folderChildren = (List)getRepositoryItem().
      getPropertyValue(childDimFoldersPropName);
    for(int i=0; folderChildren!=null && i<folderChildren.size(); i++){
      RepositoryItem currFolder = (RepositoryItem)folderChildren.get(i);
      String id = currFolder.getRepositoryId();
      mChildFolderIds.remove(id);
    }

    //deletes all the other folders that are no longer the children
    deleteChildren(mChildFolderIds, dimFolderItemName);

    // Same diff for search configs: configs removed from the folder are deleted, not just
    // unlinked.
    List configChildren = (List)getRepositoryItem().getPropertyValue(searchConfigsPropName);
    for(int i=0; configChildren!=null && i<configChildren.size(); i++){
      RepositoryItem currFolder = (RepositoryItem)configChildren.get(i);
      String id = currFolder.getRepositoryId();
      mChildConfigIds.remove(id);
    } 

    //delete all the search configs that are no longer the children
    deleteChildren(mChildConfigIds, searchConfigItemName);

    // A sort failure is logged rather than thrown, so the deletions above stand and the update
    // still completes.
    try{
      //resort the search configs that are children of this dimensionFolder
      SearchRepositoryUtils.sortFolderChildren(getRepositoryItem(), true, true);
    } catch(RepositoryException re){
      if(isLoggingError()){
        logError(re);
      }
    }

    sortParentFolderChildrenFolders();

    // The base postUpdateItem runs after deletions and sorting.
    super.postUpdateItem(pRequest, pResponse);
  }

  /**
   * <p>This method re-sorts the children folders of the
   * parent folder.  If the repository item is a top level folder,
   * the top folders will be re-sorted.
   */
  void sortParentFolderChildrenFolders() {
    try {
      // A folder with a parent in the form has its siblings re-sorted through that parent.
      if (getParentRepositoryItem() != null) {
        SearchRepositoryUtils.sortFolderChildren(getParentRepositoryItem(), true, false);
      } else {
        // Here, we must be sorting the top-level folder
        SearchConfigurationPropertyManager propMgr = getSearchConfigurationPropertyManager();
        String parentDimFoldersPropertyName =
          propMgr.getDimensionFolderParentDimensionFoldersPropertyName();
        // Without a parent item, the folder is treated as top-level and sorted via the
        // parent-folders property name.
        SearchRepositoryUtils.sortFolderChildren(getRepositoryItem(), parentDimFoldersPropertyName, true, false);
      }

    } catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);
      }
    }
  }


  /**
   * Deletes the children whose IDs are in the passed in list. The
   * type of all the children should be the pTypeOfChildren variable.
   * Repository and security errors are logged, not thrown.
   *
   * @param pIds the list of IDs to remove
   * @param pTypeOfChildren the type of DB object the IDs in the list represent
   */
  void deleteChildren(List pIds, String pTypeOfChildren){
    
    // pIds must be non-null. Each deletion is independent, so a repository or security error on
    // one ID is logged and the loop moves to the next.
    for(int i=0; i<pIds.size(); i++){

      try{
        
        RepositoryItem removeItem = getRepository().getItem((String)pIds.get(i), pTypeOfChildren);
        SearchRepositoryUtils.deleteDimensionNode(removeItem, true);

      } catch(RepositoryException re){
        if(isLoggingError()){
          logError(re);
        }             
      } 
        catch(atg.security.SecurityException se){
        if(isLoggingError()){
          logError(se);
        }     
      }
    }
  }

  /**
   * Override the clearForm() method to also clear the remembered
   * child folder and search config IDs.
   */
  public void clearForm() {
    // Dropping the captured IDs keeps a later update from deleting children based on a stale
    // snapshot.
    super.clearForm();
    setChildFolderIds(null);
    setChildConfigIds(null);
  }


  /**
   * Checks the form's dimension service and dimension value and adds a
   * form exception when either is invalid.
   */
  protected void verifyFormSearchDimensionValue(){
      
    // Uses the fields directly, so the property manager, formatter and dimension manager must all
    // be set.
    String dimServiceFormPropertyName = 
      mSearchConfigurationPropertyManager.getDimensionFolderDimensionServicePropertyName();
    
    //if the form dimension service is empty add an exception
    if(SearchRepositoryUtils.isFormValueEmpty(getValue(), dimServiceFormPropertyName)){
      // An empty service yields one error and stops, since the ancestor and value checks need a
      // service name.
      String errorMsg = mMultiBundleFormatter.
        format("dimensionFolderFormHandler.error.emptyDimensionService");                
      addFormException(new DropletException(errorMsg));
      return;
    }
    
    String dimServiceFormValue = (String)getValue().
      get(StringUtils.toUpperCase(dimServiceFormPropertyName));

    //If the current folder has the same dimension service name as any of
    //its ancestors' then add a form error.
    Set ancestorSearchDimensions = SearchRepositoryUtils.getAncestorSearchDimensions
      (getRepositoryItem(), getParentRepositoryItem());
      
    // A dimension service may appear only once along a folder's ancestor path. For example, if the
    // parent uses service X, this folder cannot also use X.
    if(ancestorSearchDimensions.contains(dimServiceFormValue)){
      // Assumes the dimension manager knows this service name, since the lookup result is
      // dereferenced directly.
      String searchDimName = mSearchDimensionManager.getSearchDimensionByName(dimServiceFormValue)
        .getDisplayName();
      String errorMsg = mMultiBundleFormatter.
        format("dimensionFolderFormHandler.error.invalidDimensionService",searchDimName);      
      addFormException(new DropletException(errorMsg));
      return;
    }

    //the name should be valid, but check to make sure the value exists
    try{
      String dimValuePropertyName = 
	mSearchConfigurationPropertyManager.
	getDimensionFolderDimensionValuePropertyName();
      String dimValue = (String)getValue().get(StringUtils.toUpperCase(dimValuePropertyName));
	  
      // The form's parent is preferred. On an update without one, the stored parent of the item is
      // used.
      RepositoryItem parentItem = getParentRepositoryItem();
      //if no parent item is set, look up the parent of the repository item
      if (parentItem == null) {
        parentItem = 
          SearchRepositoryUtils.getParentItem(getRepositoryItem());
      }
      // With no parent found, as for a top-level folder, the dimension value is not validated at
      // all.
      if (parentItem != null) {
            
      //the dimension value must be valid for the parent item
      if (SearchRepositoryUtils.validateFormDimensionValue(dimValue, parentItem) == false){
        // The error names the dimension's display name, not the service name typed into the form.
        String searchDimName = 
          mSearchDimensionManager.getSearchDimensionByName(dimServiceFormValue)
          .getDisplayName();
            String errorMsg = 
              mMultiBundleFormatter
              .format("dimensionFolderFormHandler.error.emptyDimensionValue",searchDimName);              
            addFormException(new DropletException(errorMsg));
            return;
          }
        }
    } catch(RepositoryException re){
      if(isLoggingError()){
        logError(re);
      }
      // A repository failure becomes a generic form error, so the add or update is still blocked.
      String errorMsg = mMultiBundleFormatter.
        format("dimensionFolderFormHandler.error.generalError"); 
      addFormException(new DropletException(errorMsg));
      return;
    }      
  }

  /**
   * Determines if the specified key exists in the specified dictionary.
   *
   * @param pValues - <CODE>Dictionary</CODE> to check
   * @param pKey - <CODE>Object</CODE> to check for existence in pValues
   *
   * @return <CODE>true</CODE> if the specified key exists in the specified
   * dictionary; otherwise, <CODE>false</CODE>
   */
  private boolean doesKeyExist(Dictionary pValues, Object pKey) {
    // Keys are compared with equals, so matching is case-sensitive. This is why callers upper-case
    // the key. pValues must be non-null.
    Enumeration keys = pValues.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      if (key.equals(pKey)) {
        return true;
      }
    }

    return false;
  }

}  // end DimensionFolderFormHandler
