// Stand-in of the host: ItemFormatConstraint, documents of one format.
package atg.search.routing.command.search;

public class ItemFormatConstraint extends BaseConstraint {
  private final String mType;

  public ItemFormatConstraint(String pType) {
    mType = pType;
  }

  public static String getTag() { return "itemFormat"; }

  public String getType() { return mType; }
}
