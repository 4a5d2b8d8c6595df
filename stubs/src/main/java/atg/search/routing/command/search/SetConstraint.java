// Stand-in of the host: SetConstraint, documents under a content path.
package atg.search.routing.command.search;

public class SetConstraint extends BaseConstraint {
  private final String mPath;
  private final boolean mRecurse;

  /** @param pRecurse whether documents in sub-directories of the path belong to the set */
  public SetConstraint(String pPath, boolean pRecurse) {
    mPath = pPath;
    mRecurse = pRecurse;
  }

  public static String getTag() { return "set"; }

  public String getPath() { return mPath; }
  public boolean isRecurse() { return mRecurse; }
}
