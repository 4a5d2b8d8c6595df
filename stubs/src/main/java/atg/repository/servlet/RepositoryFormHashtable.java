// Stand-in of the host: a referenced item in a form, with the values edited for its properties.
package atg.repository.servlet;

import atg.repository.RepositoryItem;
import java.util.Hashtable;

public class RepositoryFormHashtable extends Hashtable<String, Object> {
  private final RepositoryItem mRepositoryItem;

  public RepositoryFormHashtable(RepositoryItem pRepositoryItem) {
    mRepositoryItem = pRepositoryItem;
  }

  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }

  public String toString() { return String.valueOf(mRepositoryItem) + super.toString(); }
}
