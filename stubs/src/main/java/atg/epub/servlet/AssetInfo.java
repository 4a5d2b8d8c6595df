// Stand-in of the host: what an asset picker was opened with.
package atg.epub.servlet;

import java.util.HashMap;
import java.util.Map;

public class AssetInfo {
  private final Map<String, Object> mAttributes = new HashMap<>();

  /** Named values, e.g. "treeComponent": the path of the tree the picker browses. */
  public Map<String, Object> getAttributes() { return mAttributes; }
}
