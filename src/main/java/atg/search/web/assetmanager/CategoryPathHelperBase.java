package atg.search.web.assetmanager;

import atg.repository.RepositoryException;
import atg.service.asset.AssetResolverException;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.tree.TreeException;

import java.util.List;

/**
 * This class represents a base class
 * that can be used for getting the paths
 * in a category full of categories.
 * Classes which want category access
 * can extend this class to get
 * access to the functionality and 
 * override methods as required.
 */
public class CategoryPathHelperBase
{
  /**
   * Base class: subclasses override the methods they need, and the JSP paths below are plain
   * holders.
   */
  public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/CategoryPathHelperBase.java#2 $$Change: 651448 $";


  // -------------------------------------
  // JSP to use to display the category
  // selection dialog.
  protected String mCategorySelectJsp;

  public String getCategorySelectJsp() { return(mCategorySelectJsp); }
  public void setCategorySelectJsp(String pCategorySelectJsp) { mCategorySelectJsp = pCategorySelectJsp; }


  // -------------------------------------
  // JSP to use to display the category
  // determination dialog.
  protected String mCategoryDeterminationJsp;

  public String getCategoryDeterminationJsp() { return(mCategoryDeterminationJsp); }
  public void setCategoryDeterminationJsp(String pCategoryDeterminationJsp) { mCategoryDeterminationJsp = pCategoryDeterminationJsp; }


  // -------------------------------------
  // String that contains the /Book section of 
  // a path like /Website/Rootfolder/Book.  
  // This is used by the Tree to get from
  // the WebApplication to the actual root folder
  // to select.
  protected String mCategoryJspContextRoot;

  /**
   * For the path /Website/Rootfolder/Book this holds "/Book".
   */
  public String getCategoryJspContextRoot() { return(mCategoryJspContextRoot); }
  public void setCategoryJspContextRoot(String pCategoryJspContextRoot) { mCategoryJspContextRoot = pCategoryJspContextRoot; }

  
  // -------------------------------------------------------------------------
  /**
   * This method is currently not implemented and always returns null.
   */
  public List getCategoryHierarchy(String pCategoryId,
                                   DynamoHttpServletRequest pRequest)
    throws RepositoryException, AssetResolverException, TreeException
  {
    // Subclasses override this to build the hierarchy. Callers of this version must handle a null
    // list, which is returned for any id and request.
    return(null);
  }
  // -------------------------------------------------------------------------  

}
