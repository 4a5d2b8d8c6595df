package atg.search.refinement;

import atg.epub.project.Project;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.refinement.admin.RefinementElementPropertyManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.Asset;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * This class provides helper service methods for facets.
 */
public class FacetHelper extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/refinement/FacetHelper.java#2 $$Change: 651448 $";

  // ------------------------------------------------
  /**
   * Set to the versioning layer tools.
   */
  private VersioningLayerTools mVersioningLayerTools = null;

  /**
   * Get the versioning layer tools.
   */
  public VersioningLayerTools getVersioningLayerTools()
  {
    return(mVersioningLayerTools);
  }


  /**
   * Set the versioning layer tools.
   */
  public void setVersioningLayerTools(VersioningLayerTools pVersioningLayerTools)
  {
    mVersioningLayerTools = pVersioningLayerTools;
  }


  // ----------------------------------------
  /**
   * RefinementElementPropertyManager configured for FacetHelper.
   */
  private RefinementElementPropertyManager mRefinementElementPropertyManager = null;
  
  /**
   * Get the RefinementElementPropertyManager configured for FacetHelper.
   */
  public RefinementElementPropertyManager getRefinementElementPropertyManager()
  {
    return(mRefinementElementPropertyManager);
  }
  
  
  /**
   * Set the RefinementElementPropertyManager configured for FacetHelper.
   */
  public void setRefinementElementPropertyManager(RefinementElementPropertyManager pRefinementElementPropertyManager)
  {
    mRefinementElementPropertyManager = pRefinementElementPropertyManager;
  }

  
  // ----------------------------------------
  /**
   * VersionManager configured for FacetHelper.
   */
  private VersionManager mVersionManager = null;
  
  
  /**
   * Get the VersionManager configured for FacetHelper.
   */
  public VersionManager getVersionManager()
  {
    return(mVersionManager);
  }
  
  
  /**
   * Set the VersionManager configured for FacetHelper.
   */
  public void setVersionManager(VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }

  
  // ----------------------------------------------------------------------------
  /**
   * This method determines whether a Facet has been modified or not.
   * Facets in sites can be modified in workspaces or can be deleted.
   */
  public boolean hasFacetBeenModified(String pFacetId)
  {
    // Starts as "not modified"; each branch below assigns it, and every early return also reports
    // false.
    boolean modified = false;
    
    // Get the RefinementElementPropertyManager.
    RefinementElementPropertyManager manager = getRefinementElementPropertyManager();
    if(isLoggingDebug())
      logDebug("pFacetId: " + pFacetId);
    if(manager == null)
    {
      if(isLoggingError())
        logError("No RefinementElementPropertyManager configured for FacetHelper.");
      // Missing configuration is reported as "not modified" rather than as an error to the caller.
      return(false);
    }
    
    // Get the Repository.
    Repository repository = manager.getRepository();
    if(repository == null)
    {
      if(isLoggingError())
        logError("No RefinementElementPropertyManager.repository configured.");
      return(false);
    }
    
    // Get the item descriptor name.
    String facetItemDescriptorName = manager.getItemDescriptorName();
    if(facetItemDescriptorName == null)
    {
      if(isLoggingError())
        logError("No RefinementElementPropertyManager.itemDescriptorName configured.");
      return(false);
    }
    
    
    // Get the facet.
    RepositoryItem facet = null;
    try
    {
      // A null result goes to the else branch at the end, where a facet that no longer exists
      // counts as modified because it has been deleted.
      facet = repository.getItem(pFacetId, facetItemDescriptorName);
    }
    catch(RepositoryException re)
    {
      if(isLoggingError())
        logError("Error while getting facet for id: " + pFacetId, re);
      return(false);
    }
    
    if(facet != null)
    {
      // Get the versioning layer tools.
      VersioningLayerTools tools = getVersioningLayerTools();
      if(tools == null){
        if(isLoggingError())
          logError("VersioningLayerTools not configured.");
        return(false);
      }

      // Get the current request.
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      // Outside a request there is no session to find a project in, so the facet is reported
      // unmodified.
      if(request == null)
      {
        if(isLoggingDebug())
          logDebug("No current request.");
        return(false);
      }
      
      
      // Is the request part of a project.
      Project project = tools.getProjectInSession(request);
      // Working versions exist only inside a project's workspace, so without a project nothing can
      // count as modified.
      if(project == null)
      {
        if(isLoggingDebug())
          logDebug("No current project.");
        return(false);
      }
      
      
      /* Does the Asset version manager know whether this facet has been
       * modified in a workspace.
       */
      VersionManager versionManager = getVersionManager(); 
      if(versionManager == null)
      {
        if(isLoggingError())
          logError("No versionManager configured for FacetHelper.");
        return(false);
      }
      try
      {
        // Get the asset.
        Asset asset = versionManager.getAsset(facet);
        
        // A facet the version manager does not track as an asset cannot have a working version.
        if(asset == null)
        {
          modified = false;
          if(isLoggingDebug())
            logDebug("No asset for facet.");
        }
        else
        {
          // Get the workspace name.
          String workspaceName = project.getWorkspace();
          if(workspaceName == null)
          {
            modified = false;
            if(isLoggingDebug())
              logDebug("workspaceName is null.");
          }
          else
          {
            // Get the workspace.
            Workspace workspace = versionManager.getWorkspaceByName(workspaceName);
            if(workspace == null)
            {
              if(isLoggingDebug())
                logDebug("No workspace.");
              modified = false;
            }
            else
            {
              // Get the working version from the workspace.
              if(workspace.getWorkingVersion(asset) != null)
              {
                if(isLoggingDebug())
                  logDebug("Working version exists.");
                modified = true;
              }
              else
              {
                if(isLoggingDebug())
                  logDebug("No working version exists.");
                modified = false;
              }
            }
          }
        }
      }
      catch(VersionException ve)
      {
        if(isLoggingError())
          logError(ve);
        // Versioning errors are logged and reported as "not modified", the same as missing
        // configuration.
        return(false);
      }
    }
    else
    {
      // This branch needs neither the tools, the request nor a project, so a missing facet counts
      // as modified even outside any project.
      modified = true;
      if(isLoggingDebug())
        logDebug("Facet does not exist.");
    }
    

    // Return the result.
    if(isLoggingDebug())
      logDebug("modified: " + modified);
    return(modified);
  }
  // ----------------------------------------------------------------------------
}
