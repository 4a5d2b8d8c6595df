package atg.web.assetmanager.editor;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.SearchDimension;
import atg.repository.search.config.SearchDimensionManagerService;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.search.web.assetmanager.SearchRepositoryUtils;
import atg.service.asset.AssetResolverException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.web.assetmanager.SessionInfo;
import atg.web.assetmanager.Utils;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Form handler that validates the creation of refinement assets against
 * the dimension values of their parent's SearchDimension.
 */
public class CreateRefinementAssetFormHandler extends 
    CreateAssetRepositoryFormHandler {

    //---------------------------------------------------------------------------
    // static data members
    //---------------------------------------------------------------------------

    /**
     * Class version string
     */
    public static String CLASS_VERSION = 
         "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/assetmanager/editor/CreateRefinementAssetFormHandler.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------
    // property: PropertyManager
    //---------------------------------------------------------------------------
    SearchConfigurationPropertyManager mPropertyManager;

    /**
     * Set the Property Manager property.
     * @param pPropertyManager the new value for the property manager
     **/
    public void setPropertyManager (SearchConfigurationPropertyManager pPropertyManager) {
        mPropertyManager = pPropertyManager;
    }

    /**
     * Get the Property Manager property.
     * @return The value of the Property Manager property
     **/
    public SearchConfigurationPropertyManager getPropertyManager () {
        return mPropertyManager;
    }

    //---------------------------------------------------------------------------
    // property: MultiBundleFormatter
    //---------------------------------------------------------------------------
    MultiBundleFormatter mFormatter;

    /**
     * Set the Formatter property.
     * @param pFormatter the new value for the formatter
     **/
    public void setFormatter (MultiBundleFormatter pFormatter) {
        mFormatter = pFormatter;
    }

    /**
     * Get the Formatter property.
     * @return The value of the Formatter property
     **/
    public MultiBundleFormatter getFormatter () {
        return mFormatter;
    }

    //---------------------------------------------------------------------------
    // property: SearchDimensionManager
    //---------------------------------------------------------------------------
    SearchDimensionManagerService mSearchDimensionManager;

    /**
     * Set the SearchDimesionManager property.
     * @param pSearchDimensionManager the new value for the SearchDimensionManager
     **/
    public void setSearchDimensionManager
                                  (SearchDimensionManagerService pSearchDimensionManager) {
        mSearchDimensionManager = pSearchDimensionManager;
    }

    /**
     * Get the SearchDimensionManager property.
     * @return The value of the SearchDimensionManager property
     **/
    public SearchDimensionManagerService getSearchDimensionManager () {
        return mSearchDimensionManager;
    }

    //---------------------------------------------------------------------------

    /**
     * This method is overridden to correctly handle the creation of a refinement
     * asset.
     */
    @Override
    void createTransientItem (
        DynamoHttpServletRequest pRequest, 
        DynamoHttpServletResponse pResponse) 
            throws ServletException, IOException {
        
        // The parent asset URI comes from the asset editor in the session. If the editor path
        // resolves to nothing, parentURI stays null and the validation is skipped.
        SessionInfo sessionInfo = SearchRepositoryUtils.getSessionInfo ();
        String assetEditorPath = sessionInfo.getAssetEditorViewPath ();
        AssetEditor editor = (AssetEditor)pRequest.resolveName (assetEditorPath);
        String parentURI = null;
        if (editor != null) {
            parentURI = editor.getAssetContext ().getParentAssetURI ();
        } 
        
        // Without a parent URI no limit is checked, and the item is created through the super call
        // below.
        if (!StringUtils.isEmpty (parentURI)) {
            RepositoryItem parentItem = null;
            try {
                parentItem = (RepositoryItem)Utils.getAsset (parentURI).getAsset ();

                String dimensionServicePropName = mPropertyManager.getDimensionFolderDimensionServicePropertyName();
                // If there is no parent item or the parent item does not have a
                // dimension service property, skip this validation.
                if (parentItem != null &&
                    parentItem.getItemDescriptor().hasProperty(dimensionServicePropName)) {
                    // get the dimension service
                    String dimensionService = (String) parentItem.getPropertyValue(dimensionServicePropName);
                    SearchDimension searchDimension = mSearchDimensionManager.getSearchDimensionByName(dimensionService);

                    // The maximum number of items (refinements and searchconfigs) under this dimension 
                    //  is the number of dimension values plus the other/all others search config.
                    int maxDimValues = searchDimension.getDimensionValues().size() + 1;

                    // get the count of folders under parent folder
                    String childDimFoldersPropName =
                        mPropertyManager.getDimensionFolderChildDimensionFoldersPropertyName();
                    String childSearchConfigsPropName =
                        mPropertyManager.getDimensionFolderSearchConfigsPropertyName();
                    // The limit counts child folders plus child search configs. For example, 3
                    // dimension values allow 4 children. With 2 child folders and 2 search
                    // configs, dimValues is 4 and creation is refused.
                    int dimValues = 0;
                    // A null child collection counts as 0.
                    Collection childDimFolders = (Collection) parentItem.getPropertyValue(childDimFoldersPropName);
                    if (childDimFolders != null) {
                        dimValues += childDimFolders.size();
                    }

                    // get the count of search configs under parent folder
                    Collection childSearchConfigs = (Collection) parentItem.getPropertyValue(childSearchConfigsPropName);
                    if (childSearchConfigs != null) {
                        dimValues += childSearchConfigs.size();
                    }

                    // If we've exceeded the maximum number of values, we're going to show an error.
                    if (dimValues >= maxDimValues) {

                        // Returning here skips the super call, so no transient item is created
                        // while the limit is reached.
                        Object params[] = new Object[2];
                        params[0] = parentItem.getItemDisplayName(); // Parent's Display Name.
                        params[1] = searchDimension.getDisplayName(); // Dimension service Display Name.
                        String errorMsg = mFormatter.format
                            ("createRefinementAssetFormHandler.error.exceededMaxDimValues",
                             params, pRequest);
                        addFormException(new DropletException(errorMsg));
                        return;
                    }

                    // We are going to check to see if there's already an "others" search config.
                    // If there is, we error out because we don't want to create this dimension folder.
                    if (mPropertyManager.getDimensionFolderItemName().equals(
                                             getItemDescriptorName()) &&
                        childSearchConfigs != null &&
                        childSearchConfigs.size() > 0) {

                        // This check only applies when the item being created is a dimension
                        // folder and the parent already has search configs. A child search config
                        // with no dimension value is treated as the "all others" config.
                        String dimValueProp = mPropertyManager.
                            getSearchConfigDimensionValuePropertyName();
                        for (Iterator scItr = childSearchConfigs.iterator(); scItr.hasNext(); ) {
                            RepositoryItem sc = (RepositoryItem) scItr.next();
                            String dimValue = (String) sc.getPropertyValue(dimValueProp);
                            
                            // The first search config with a null dimension value stops creation.
                            // Its message is kept separate from the limit message above.
                            if (dimValue == null) {
                                Object params[] = new Object[2];
                                params[0] = parentItem.getItemDisplayName(); // Parent's Display Name.
                                params[1] = searchDimension.getDisplayName(); // Dimension service Display Name.
                                String errorMsg = mFormatter.format
                                    ("createRefinementAssetFormHandler.error.allOthersSearchConfigExists",
                                     params, pRequest);
                                addFormException(new DropletException(errorMsg));
                                return;
                            }
                        }
                    }
                }
            } catch (AssetResolverException are) {
                // After a resolver or repository failure the form exception is recorded and
                // execution still falls through to the super call.
                if (isLoggingError ()) {
                    logError (are);
                }
                // This message takes no arguments, unlike the two validation messages.
                String errorMsg = mFormatter.format("createRefinementAssetFormHandler.error.errorCreatingAsset", pRequest);
                addFormException(new DropletException(errorMsg));
            } catch (RepositoryException re) {
                if (isLoggingError ()) {
                    logError (re);
                }
                String errorMsg = mFormatter.format("createRefinementAssetFormHandler.error.errorCreatingAsset", pRequest);
                addFormException(new DropletException(errorMsg));
            }
        }

        // call the super
        super.createTransientItem(pRequest, pResponse);
    }
}
