package atg.search.web.assetmanager;

import atg.droplet.TagConverterManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/** 
 * Registers our custom tag converter with the 
 * TagConverterManager.
 */
public class RegisterTagConverterService extends GenericService {
  /**
   * The revision number of this file.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/search/web/assetmanager/RegisterTagConverterService.java#2 $$Change: 651448 $";


  /**
   * This is called by the system during start up.
   *
   */
  public void doStartService () throws ServiceException {
    // Registering at start-up makes the date range converter available to pages before any of them
    // use it.
    TagConverterManager.registerTagConverter(new DateRangeConverter());
  } // end doStartService
  
}  // end RegisterTagConverterService
