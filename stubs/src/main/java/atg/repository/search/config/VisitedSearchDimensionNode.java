// Stand-in of the host: one node of the dimension tree visited while choosing a search configuration.
package atg.repository.search.config;

import atg.repository.RepositoryItem;

public class VisitedSearchDimensionNode {
  private final RepositoryItem mNode;
  private final boolean mFolder;
  private final boolean mMatch;

  public VisitedSearchDimensionNode(RepositoryItem pNode, boolean pFolder, boolean pMatch) {
    mNode = pNode;
    mFolder = pFolder;
    mMatch = pMatch;
  }

  public RepositoryItem getNode() { return mNode; }
  public boolean isFolder() { return mFolder; }
  public boolean isMatch() { return mMatch; }

  public String toString() { return mNode + (mMatch ? " (match)" : ""); }
}
