package atg.search.web.assetmanager;

import atg.core.i18n.MultiBundleFormatter;
import atg.droplet.DropletException;
import atg.repository.search.testing.admin.SearchTestingPropertyManager;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Form handler for search test folders creation and maintenance in AssetUI.
 * <pre>
 * Methods : 
 * - preAddItem(pRequest, pResponse)
 * - preUpdateItem(pRequest, pResponse)
 * </pre>
 */
public class SearchTestFolderFormHandler extends TreeAssetRepositoryFormHandler {
  public static final String CLASS_VERSION =
              "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/SearchTestFolderFormHandler.java#2 $$Change: 651448 $";	

  /////////////////////////////////
  // Properties
  /////////////////////////////////

  /*
   * Search Testing PropertyManager
   */
  protected SearchTestingPropertyManager mPropertyManager;

  /**
   * Returns Property Manager
   */
  public SearchTestingPropertyManager getPropertyManager() {
    return mPropertyManager;
  }

  /**
   * Sets Property Manager
   */
  public void setPropertyManager(SearchTestingPropertyManager pPropertyManager) {
    mPropertyManager = pPropertyManager;
  }

  /**
   * multiBundleFormatter
   */
  private MultiBundleFormatter mMultiBundleFormatter;

  /**
   * Sets the multiBundleFormatter
   */
  public void setMultiBundleFormatter (MultiBundleFormatter pMultiBundleFormatter) {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  /**
   * Gets the multiBundleFormatter
   */
  public MultiBundleFormatter getMultiBundleFormatter () {
    return mMultiBundleFormatter;
  }

  /////////////////////////////////
  // Form action hooks
  /////////////////////////////////

  /**
   * Checks the parent folder before the item is added.
   */
  protected void preAddItem(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {

    // check Parent Folder before doing add
    checkParentFolder();

    super.preAddItem(pRequest, pResponse);
  }

  /**
   * Checks the parent folder before the item is updated.
   */
  protected void preUpdateItem(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {

    // check Parent Folder before doing update
    checkParentFolder();

    super.preUpdateItem(pRequest, pResponse);
  }

  /**
   * Adds a form exception if no parent folder has been assigned.
   */
  private void checkParentFolder() {

    // make sure value property was not left unassigned
    String propName = mPropertyManager.getSearchTestFolderParentFolderPropertyName();
    // The value property for the parent folder is expected to be a RepositoryFormHashtable. A
    // missing entry throws before the error handling below.
    RepositoryFormHashtable parentFolderRepositoryFormHashtable =
      (RepositoryFormHashtable) getValueProperty(propName);
    // A parent folder is required on both add and update. Only the resolved repository item is
    // checked, not the raw form input.
    if (parentFolderRepositoryFormHashtable.getRepositoryItem() == null) {

      // Any failure while building the specific message, such as an unknown property descriptor,
      // is logged. A generic error is reported instead, so the form still gets an exception.
      try {
        
        // report error to the form handler
        String propDisplayName =
          getItemDescriptor().getPropertyDescriptor(propName).getDisplayName();
        String errorMsg = mMultiBundleFormatter.format("searchTestFolderFormHandler.error.emptyParentFolder", propDisplayName);
        addFormException(new DropletException(errorMsg));

      } catch (Exception ex) {

        // report error to the app server
        if (isLoggingError())
          logError(ex.getMessage(), ex);

        // report error to the form handler
        String errorMsg = mMultiBundleFormatter.format("searchTestFolderFormHandler.error.generalError");
        addFormException(new DropletException(errorMsg));
      }
    }
  }
}
