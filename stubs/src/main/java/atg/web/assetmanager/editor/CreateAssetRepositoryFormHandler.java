// Stand-in of the host: the asset form that creates a new, transient item to edit.
package atg.web.assetmanager.editor;

import atg.repository.RepositoryException;
import atg.repository.droplet.RepositoryFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.io.IOException;
import javax.servlet.ServletException;

public class CreateAssetRepositoryFormHandler extends RepositoryFormHandler {
  private atg.repository.MutableRepositoryItem mTransientItem;

  /** The transient item made by the last successful createTransientItem. */
  public atg.repository.MutableRepositoryItem getTransientItem() { return mTransientItem; }

  /** Makes a transient item of the form's type unless a form error stopped the creation. */
  void createTransientItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (getFormError())
      return;
    try {
      mTransientItem = getRepository().createItem(getItemDescriptorName());
    } catch (RepositoryException e) {
      throw new ServletException(e);
    }
  }

  /** What the host calls when an asset is to be created. */
  public boolean handleCreateTransientItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    resetFormExceptions();
    createTransientItem(pRequest, pResponse);
    return !getFormError();
  }
}
