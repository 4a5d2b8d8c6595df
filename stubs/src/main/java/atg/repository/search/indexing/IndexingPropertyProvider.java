// Stand-in of the host: IndexingPropertyProvider, facts about how items are indexed.
package atg.repository.search.indexing;

import atg.repository.search.MetaProperty;

public class IndexingPropertyProvider {
  private String mMetaIndexPropertyName;

  /** The meta property that holds an indexed item's id. */
  public String getMetaIndexPropertyName() {
    return mMetaIndexPropertyName;
  }

  public void setMetaIndexPropertyName(String pMetaIndexPropertyName) {
    mMetaIndexPropertyName = pMetaIndexPropertyName;
  }

  /** Tells whether the property is indexed on sub-items, so results may be sorted by sub-item. */
  public boolean areSubitemsValid(MetaProperty pProperty) {
    return pProperty != null && pProperty.isSubitem();
  }
}
