// Stand-in of the host: a multi-valued property in a form; items are held as RepositoryFormHashtables.
package atg.repository.servlet;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.util.ArrayList;
import java.util.Arrays;

public class RepositoryFormList extends ArrayList<Object> {
  private final Repository mRepository;
  private final String mItemType;

  /** pItemType names the type of the items held, or is null for plain values. */
  public RepositoryFormList(Repository pRepository, String pItemType) {
    mRepository = pRepository;
    mItemType = pItemType;
  }

  /** The item or plain value at pIndex. */
  public Object getValue(int pIndex) {
    Object value = get(pIndex);
    return value instanceof RepositoryFormHashtable ? ((RepositoryFormHashtable) value).getRepositoryItem() : value;
  }

  public void setRepositoryIds(String[] pIds) throws RepositoryException {
    clear();
    for (String id : pIds)
      add(new RepositoryFormHashtable(mRepository.getItem(id, mItemType)));
  }

  public void setValues(String[] pValues) {
    clear();
    addAll(Arrays.asList(pValues));
  }
}
