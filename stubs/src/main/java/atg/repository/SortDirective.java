// Stand-in of the host: sort by one property, ascending.
package atg.repository;

public class SortDirective {
  private final String mPropertyName;

  public SortDirective(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  public String getPropertyName() { return mPropertyName; }
}
