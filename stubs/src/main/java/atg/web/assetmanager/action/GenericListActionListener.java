// Stand-in of the host: carries out the actions of an asset list, such as delete.
package atg.web.assetmanager.action;

import atg.core.i18n.MultiBundleFormatter;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;

public class GenericListActionListener extends GenericService {
  private MultiBundleFormatter mMultiBundleFormatter;

  public MultiBundleFormatter getMultiBundleFormatter() { return mMultiBundleFormatter; }
  public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  /** Called before an item of the list is deleted; a RuntimeException refuses the delete. */
  public void preDeleteCheck(RepositoryItem pItem) {
  }

  /** Deletes an item of the list once preDeleteCheck lets it. */
  public void deleteItem(RepositoryItem pItem) throws RepositoryException {
    preDeleteCheck(pItem);
    RepositoryUtils.removeReferencesToItem(pItem);
    ((MutableRepository) pItem.getRepository()).removeItem(pItem.getRepositoryId(),
      pItem.getItemDescriptor().getItemDescriptorName());
  }
}
