package atg.search.web.assetmanager.tree;

import atg.core.i18n.MultiBundleFormatter;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.search.web.assetmanager.SearchRepositoryUtils;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.servlet.ServletUtil;
import atg.web.WebUIResources;
import atg.web.assetmanager.Utils;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.LinkPositionOccupiedException;
import atg.web.tree.LocalizedTreeException;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeSecurityException;
import atg.web.tree.repository.MutableRepositoryTreeDefinition;

import java.util.Collection;
import java.util.HashMap;

/**
 * Extends MutableRepositoryTree to allow override of certain selected methods.
 *
 **/

public class SearchConfigTreeDefinition extends MutableRepositoryTreeDefinition {

    /**
     * this is the class version string
     **/
    @SuppressWarnings({"unused", "hiding"})
    public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/tree/SearchConfigTreeDefinition.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
       propertyManager
   */
    //-------------------------------------
    private SearchConfigurationPropertyManager mPropertyManager;

    /**
       Get the propertyManager property.<p>
       @return the property manager
       @see #setPropertyManager
    */
    public SearchConfigurationPropertyManager getPropertyManager() {
        return mPropertyManager;
    }

    /**
       Set the propertyManager property<p>
       @see #getPropertyManager
    */
    public void setPropertyManager(SearchConfigurationPropertyManager pPropertyManager) {
        mPropertyManager = pPropertyManager;
    }

    //-------------------------------------
    /**
       multiBundleFormatter
    */
    //-------------------------------------
    private MultiBundleFormatter mMultiBundleFormatter;

    
    public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
        mMultiBundleFormatter = pMultiBundleFormatter;
    }

    /**
       Get the multiBundleFormatter property.<p>
       @return the multi bundle formatter
    */
    public MultiBundleFormatter getMultiBundleFormatter() {
        return mMultiBundleFormatter;
    }

    /**
     * Finds the nearest possible parent node for pTypeToCreate at pPossibleParentPath.  
     *
     * If no parent path is given, the path of the root item's node is used instead.
     * @return null is returned if the root node cannot be resolved
     * @param pTypeToCreate is the type of node you want to create.  This is expected to be a full
     * type string.
     * @param pPossibleParentPath is the path of a parent you want to try
     * @see RepositoryTreeDefinition#getFullyQualifiedTypes
     **/
    public TreeNode getNearestPossibleParent(String pTypeToCreate, String pPossibleParentPath) {
        // Local copy of the argument, so the root-path fallback can replace it without touching
        // the parameter.
        String possibleParentPath = pPossibleParentPath;
        try {
            // The root item's node path is used only when no path is given. If no root item is
            // found, the path stays null and null is passed to the superclass.
            if(possibleParentPath==null)
            {
                MutableRepository repos = (MutableRepository) getRepository();
                RepositoryItem root = SearchRepositoryUtils.getRootItem(repos);
                if(root!=null)
                {
                    TreeNode rootNode = getTreeNodeFactory().createNode(null, AssetUtils.createAssetURI(root), this);
                    possibleParentPath = rootNode.getPath();
                }
            }

        } catch (TreeException e) {
            // Tree and repository failures return null without asking the superclass.
            if (isLoggingError())
                logError( e);
    
            return null;
        } catch (atg.repository.RepositoryException e) {
            if (isLoggingError())
                logError( e);
    
            return null;
        } catch (AssetResolverException e) {
            // An AssetResolverException is only logged. Control falls through to the superclass
            // with whatever path was set before the failure, possibly null.
            if (isLoggingError())
                logError( e);

        }

        return super.getNearestPossibleParent(pTypeToCreate, possibleParentPath);
    }
    
    /**
       Returns true if pChild can be put into pParent.
       If the link position is occupied, throws a LocalizedTreeException with a more
       specific message for this case.
       @see atg.web.tree.repository.MutableRepositoryTreeDefinition#isLinkPossible(RepositoryItem,RepositoryItem)
    */
    public boolean isLinkPossible(RepositoryItem pChild, RepositoryItem pParent)
        throws RepositoryException, TreeException {

        // Only LinkPositionOccupiedException is translated here. Every other exception from the
        // superclass propagates unchanged.
        try {
            return super.isLinkPossible(pChild, pParent);
        }
        catch(LinkPositionOccupiedException e) {
            try {
                Object[] params = new Object[2];
                params[0] = 
                    Utils.getTypeDisplayName(Utils.getAssetURI(pChild));
                MutableRepository repos = (MutableRepository) getRepository();
                RepositoryItem root = SearchRepositoryUtils.getRootItem(repos);
                params[1] = 
                    Utils.getTypeDisplayName(Utils.getAssetURI(root));

                // The message takes two parameters: the child's type display name and the root
                // item's type display name. It is formatted for the current request.
                String msg = mMultiBundleFormatter.format("searchConfigTree.link.positionOccupiedException", 
                                                          params,
                                                          ServletUtil.getCurrentRequest());
                
                throw new LocalizedTreeException(msg);

            } catch (AssetResolverException ae) {

                // If a display name cannot be resolved, the original occupied-position exception
                // is rethrown. The caller still sees the link failure rather than a resolver
                // error.
                if (isLoggingError())
                    logError( ae);
                
                throw e;
            }
        }
    };
    
	
    /** Delete your item<br>
     * Deletes the item as a dimension node, together with its children.
     * A missing permission is reported as a TreeSecurityException.
     * @param pItemToDelete is the <code>RepositoryItem</code> to delete
     */
    @Override
	@SuppressWarnings("deprecation")
    public void deleteItem(RepositoryItem pItemToDelete)
        throws RepositoryException, TreeException,
        CannotDeleteNonEmptyContainerException
    {

        if (isLoggingDebug()) {
            logDebug( "deleteItem(" + pItemToDelete + ")");
        }

        // check for null item
        if (pItemToDelete == null) {
            // A null item is ignored silently. Only the debug log above records the call.
            return;
        }
        
        try {
            // Deletion goes through deleteDimensionNode rather than super.deleteItem. Whatever the
            // superclass delete would do is not done here.
            SearchRepositoryUtils.deleteDimensionNode(pItemToDelete,true);
        }
        catch (atg.security.SecurityException se) {
            // A permission failure becomes a TreeSecurityException. Its message parameters are the
            // item's string form and the action "delete".
            Object[] paramArray = new Object[2];
            paramArray[0] = pItemToDelete.toString();
            paramArray[1] = "delete";
    
            String exceptMessage = WebUIResources.format("tree.message.errorNoPermissionOnAsset",
                                                         paramArray,
                                                         ServletUtil.getCurrentRequest());
            throw new TreeSecurityException(exceptMessage);
        }
        
    }

    public HashMap getRootNodeRQL() {
        HashMap rootNodeRQL=new HashMap();
        // The root query is keyed by the "dimensionTreeInfo" item type and restricted by the
        // application RQL.
        rootNodeRQL.put("dimensionTreeInfo",SearchRepositoryUtils.getApplicationRQL());
        return rootNodeRQL;
    }

    public Collection getFullyQualifiedTypes() {
        Collection types = super.getFullyQualifiedTypes();
        // The base search-config type is removed so it is never offered as a creatable type. Types
        // are formatted as "<containerPath>:<itemName>": with container "/r" and base name "b",
        // "/r:b" is dropped. This relies on the superclass returning a mutable collection.
        types.remove(getContainerPath() 
                         +":"
                         +mPropertyManager.getBaseSearchConfigItemName());
        return types;
    }
} /* SearchConfigTreeDefinition */
