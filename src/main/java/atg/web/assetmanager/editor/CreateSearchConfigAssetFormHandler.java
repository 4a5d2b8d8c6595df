package atg.web.assetmanager.editor;

import atg.core.i18n.MultiBundleFormatter;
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

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Form handler handles the correct creation of search configurations and implements
 * an extra validation step to make sure that a new search config can be created.
 * The handler checks that the associated search dimension still has a dimension
 * value that is not used yet; if not, a form exception is added.
 */
public class CreateSearchConfigAssetFormHandler extends CreateAssetRepositoryFormHandler {
    //---------------------------------------------------------------------------
    // static data members
    //---------------------------------------------------------------------------

    /**
     * Class version string
     */
    public static final String CLASS_VERSION =
        "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/assetmanager/editor/CreateSearchConfigAssetFormHandler.java#2 $$Change: 651448 $";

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
     * This method is overridden to correctly handle the creation of a search
     * configuration asset.
     */
    @Override
    void createTransientItem (
        DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {


        try {
            // A null parent, or a parent without a dimension service property, skips the check.
            // The item is then created through the super call.
            RepositoryItem parentItem = SearchRepositoryUtils.getParentItemByURI (pRequest);
            String dimensionServicePropName =
                mPropertyManager.getDimensionFolderDimensionServicePropertyName ();
            // If there is no parent item or the parent item does not have a
            // dimension service property, then skip this validation.
            if (null != parentItem && parentItem.getItemDescriptor ().hasProperty (dimensionServicePropName)) {

                // get the dimension service
                String dimensionService = (String)parentItem.getPropertyValue (dimensionServicePropName);
                SearchDimension searchDimension =
                    mSearchDimensionManager.getSearchDimensionByName (dimensionService);

                String childDimFoldersPropName =
                    mPropertyManager.getDimensionFolderChildDimensionFoldersPropertyName ();

                // collect the dimension values already used by the child folders
                Collection childDimFolders = (Collection)parentItem.getPropertyValue (childDimFoldersPropName);
                List<String> dimensions = new LinkedList<String> ();
                // Set once any child folder is iterated, even if that folder's dimension value is
                // null. It decides which candidate list is used below.
                boolean folderUsed = false;
                if (childDimFolders != null) {
                    for (Iterator i = childDimFolders.iterator (); i.hasNext (); ) {
                        RepositoryItem folder = (RepositoryItem)i.next ();
                        String dimensionValue = (String)folder.
                            getPropertyValue (mPropertyManager.getSearchConfigDimensionValuePropertyName ());
                        // Null dimension values are added as well, so a null candidate also counts
                        // as used.
                        dimensions.add (dimensionValue);
                        folderUsed = true;
                    }
                }

                String dimValueProp = mPropertyManager.
                    getSearchConfigDimensionValuePropertyName ();
                String childSearchConfigsPropName =
                    mPropertyManager.getDimensionFolderSearchConfigsPropertyName ();
                Collection childSearchConfigs = (Collection)parentItem.getPropertyValue (childSearchConfigsPropName);
                // Search config values go into the same list as folder values. Duplicates are
                // harmless because only contains() is used.
                if (childSearchConfigs != null && childSearchConfigs.size () > 0) {
                    for (Iterator i = childSearchConfigs.iterator (); i.hasNext (); ) {
                        RepositoryItem config = (RepositoryItem)i.next ();
                        String dimValue = (String)config.getPropertyValue (dimValueProp);
                        dimensions.add (dimValue);
                    }
                }

                //  Now iterate through each possible dimension and see if it is in our list.
                boolean availableDimensions = false;
                // With at least one child folder the candidates are getDimensionValues(). With
                // none they are getAllDimensionValues().
                List dimensionValues = folderUsed ? searchDimension.getDimensionValues() : searchDimension.getAllDimensionValues ();
                for (Iterator i = dimensionValues.iterator (); i.hasNext (); ) {
                    String dimensionValue = (String)i.next ();
                    // One unused candidate is enough. For example, candidates a, b, c with a and c
                    // used leaves b free, so no error is raised. The loop does not stop early.
                    if (!dimensions.contains (dimensionValue)) {
                        availableDimensions = true;
                    }
                }

                // The form exception is added and the method returns, so the super call below does
                // not run and no transient item is created.
                if (!availableDimensions) {
                    Object params[] = new Object[2];
                    params[0] = parentItem.getItemDisplayName (); // Parent's Display Name.
                    params[1] = searchDimension.getDisplayName (); // Dimension service Display Name.
                    // This reuses the refinement handler's message keys and passes the same two
                    // arguments: the parent's display name and the dimension's display name.
                    String errorMsg = mFormatter.format
                        ("createRefinementAssetFormHandler.error.exceededMaxDimValues",
                         params, pRequest);
                    addFormException (new DropletException (errorMsg));
                    return;
                }
            }
        } catch (RepositoryException e) {
            if (isLoggingError())
                logError(e);
            
            String errorMsg = mFormatter.format("createRefinementAssetFormHandler.error.errorCreatingAsset", pRequest);
            addFormException(new DropletException(errorMsg));
        } catch (AssetResolverException e) {
            if (isLoggingError())
                logError(e);
            
            String errorMsg = mFormatter.format("createRefinementAssetFormHandler.error.errorCreatingAsset", pRequest);
            addFormException(new DropletException(errorMsg));
            
        }

        // Call Super
        super.createTransientItem(pRequest, pResponse);
    }
}
