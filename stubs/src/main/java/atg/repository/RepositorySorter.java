// Stand-in of the host: sorts items by their property values.
package atg.repository;

import java.util.Arrays;

public class RepositorySorter {
  public static RepositoryItem[] sort(RepositoryItem[] pItems, SortDirectives pDirectives) {
    RepositoryItem[] sorted = pItems.clone();
    Arrays.sort(sorted, (a, b) -> {
      // Sorting is ascending only, with nulls first; ATG's directives can also sort descending.
      for (SortDirective directive : pDirectives.getDirectives()) {
        Comparable va = (Comparable) a.getPropertyValue(directive.getPropertyName());
        Comparable vb = (Comparable) b.getPropertyValue(directive.getPropertyName());
        int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
        if (c != 0)
          return c;
      }
      return 0;
    });
    return sorted;
  }
}
