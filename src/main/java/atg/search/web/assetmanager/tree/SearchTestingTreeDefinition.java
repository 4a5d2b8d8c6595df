package atg.search.web.assetmanager.tree;

import atg.core.i18n.MultiBundleFormatter;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.testing.admin.SearchTestingPropertyManager;
import atg.servlet.ServletUtil;
import atg.web.WebUIResources;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.TreeException;
import atg.web.tree.TreeSecurityException;
import atg.web.tree.UnlinkNotAllowedException;
import atg.web.tree.repository.MutableRepositoryTreeDefinition;

import java.util.HashMap;

/**
 * Extend MutableRepositoryTreeDefinition
 *
 **/


public class SearchTestingTreeDefinition extends MutableRepositoryTreeDefinition {

    /**
     * this is the class version string
     **/
    @SuppressWarnings({"unused", "hiding"})
    public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/tree/SearchTestingTreeDefinition.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
       propertyManager
    */
    //-------------------------------------
    protected SearchTestingPropertyManager mPropertyManager;

    /**
       Get the propertyManager property.<p>
       @return the property manager
       @see #setPropertyManager
    */
    public SearchTestingPropertyManager getPropertyManager() {
        return mPropertyManager;
    }

    /**
       Set the propertyManager property<p>
       @see #getPropertyManager
    */
    public void setPropertyManager(SearchTestingPropertyManager pPropertyManager) {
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

    public HashMap getRootNodeRQL() {
        // Roots are folders with no parent folder. The map is keyed by the folder item type. For
        // item "folder" and parent property "parent" the entry is folder -> "parent IS NULL".
        HashMap<String,String> map = new HashMap<String,String>();

        String rql = mPropertyManager.getSearchTestFolderParentFolderPropertyName()+" IS NULL";
        map.put(mPropertyManager.getSearchTestFolderItemName(),rql);
        
        return map;
    }

    public RepositoryItem cloneItem(RepositoryItem pSourceItem,
                                    RepositoryItem pDestItem)
        throws atg.repository.RepositoryException , TreeException
    {
        // no cloning of folders
        checkFolderType(pSourceItem,"searchTestingTree.clone.cannotClone");
        // Folders whose type is not the normal folder type are rejected before cloning. Other
        // items and normal folders fall through to the default clone.
        return super.cloneItem(pSourceItem, pDestItem);
    }
    
    /** Delete your Asset item<br>
     * Folders that are not of the normal folder type cannot be deleted;
     * everything else is deleted by the default delete.
     * @param pItemToDelete is the <code>RepositoryItem</code> to delete
     */
    public void deleteItem(RepositoryItem pItemToDelete)
        throws atg.repository.RepositoryException , TreeException,
        CannotDeleteNonEmptyContainerException
    {
        // The same folder-type rule as clone: special folders cannot be deleted.
        checkFolderType(pItemToDelete,"searchTestingTree.delete.cannotDelete");
        super.deleteItem(pItemToDelete);
    }
    
    /** Move an item from pOldParent to pNewParent
     * @param pChild is the RepositoryItem that is being added to pParent
     * @param pOldParent is the previous parent of pChild to be moved
     * @param pNewParent is the new parent of pChild, and the parent of the moved copy
     */
    public void moveItem(RepositoryItem pChild, 
                         RepositoryItem pOldParent,
                         RepositoryItem pNewParent) 
        throws atg.repository.RepositoryException, 
        atg.web.tree.TreeException 
    {
        
        // The descendant check runs first, so an item is never moved under itself. The old parent
        // is not used. Relinking overwrites the single parent property, so no separate unlink is
        // needed.
        if (isProhibitMoveToDescendant() && isSourceDescendant(pChild, pNewParent)) {
            String exceptMessage = 
                WebUIResources.format("tree.message.errorMovingItems", 
                                      null,
                                      ServletUtil.getCurrentRequest());
            throw new TreeException(exceptMessage);        
        }

        checkFolderType(pChild,"searchTestingTree.move.cannotMove");
        linkItem(pChild, pNewParent);
    }

    public void unlinkItem(RepositoryItem pParent, RepositoryItem pChild)
        throws atg.repository.RepositoryException, TreeException
    {
        // Unlinking is always refused. Items leave a folder only by being moved to another one.
        throw new UnlinkNotAllowedException
            (mMultiBundleFormatter.format("searchTestingTree.unlink.cannotUnlink",
                                          pChild.getItemDisplayName()));
    }
    
    /** 
     * Sets the parent folder of pChild to pParent and its owner to the current user.
     * @param pChild the child <code>RepositoryItem</code> that is being added to pParent
     * @param pParent is the <code>RepositoryItem</code> that pChild is being added to
     */
    public void linkItem(RepositoryItem pChild, 
                         RepositoryItem pParent)
        throws RepositoryException, TreeException 
    {
        // add the parent
        if (pChild == null || pParent == null) {
            // Null child or parent is ignored without error.
            return;
        }
        // When we are moving in/out of this folder.
        RepositoryItem profile = ServletUtil.getCurrentUserProfile();
        MutableRepositoryItem mutableItem = getItemForUpdate(pChild);
        // Folders and tests store owner and parent under different property names. Both are
        // written in the one updateItem below.
        if(isFolder(pChild)) {
            mutableItem.setPropertyValue(mPropertyManager.getSearchTestFolderOwnerIdPropertyName(), 
                                         profile.getRepositoryId());
            mutableItem.setPropertyValue(mPropertyManager.getSearchTestFolderParentFolderPropertyName(), 
                                         pParent);
        }
        else {
            mutableItem.setPropertyValue(mPropertyManager.getSearchTestOwnerIdPropertyName(), 
                                         profile.getRepositoryId());
            mutableItem.setPropertyValue(mPropertyManager.getSearchTestParentFolderPropertyName(), 
                                         pParent);
        }
        ((MutableRepository)getRepository()).updateItem(mutableItem);
    }

    public boolean isFolder(RepositoryItem pItem)
    throws RepositoryException{
    // A null item is never treated as a folder.
    return (pItem!=null && mPropertyManager.getSearchTestFolderItemName().
                            equals(pItem.getItemDescriptor().getItemDescriptorName()));
    }

    private void checkFolderType(RepositoryItem pItem,String msgKey) 
        throws RepositoryException, TreeSecurityException {
        if(pItem!=null && isFolder(pItem)) {                
            String folderType = (String)pItem.getPropertyValue(mPropertyManager.getSearchTestFolderFolderTypePropertyName());
            // A null folder type fails this comparison, so an untyped folder is treated like a
            // special one and rejected. Non-folders always pass.
            if(!mPropertyManager.getNormalFolderTypeEnumValue().equals(folderType)) {
                throw new TreeSecurityException(mMultiBundleFormatter.format(msgKey, 
                                                                             pItem.getItemDisplayName()));
            }
        }
        
    }

} /* SearchTestingTreeDefinition */
