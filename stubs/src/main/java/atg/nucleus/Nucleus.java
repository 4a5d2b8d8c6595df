// Stand-in of the host: the global registry of components by path.
package atg.nucleus;

import java.util.HashMap;
import java.util.Map;

public class Nucleus {
  private static final Nucleus sGlobalNucleus = new Nucleus();
  private final Map<String, Object> mComponents = new HashMap<>();

  public static Nucleus getGlobalNucleus() { return sGlobalNucleus; }

  public Object resolveName(String pName) { return mComponents.get(pName); }

  /** Registers a component under its path; a GenericService learns its name. */
  public void addComponent(String pPath, Object pComponent) {
    mComponents.put(pPath, pComponent);
    if (pComponent instanceof GenericService)
      ((GenericService) pComponent).setAbsoluteName(pPath);
  }
}
