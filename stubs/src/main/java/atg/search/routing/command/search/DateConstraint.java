// Stand-in of the host: DateConstraint, documents dated before, after or between dates.
package atg.search.routing.command.search;

import java.util.Date;

public class DateConstraint extends BaseConstraint {
  public enum Operation { BEFORE, AFTER, BETWEEN }

  private final Operation mOperation;
  private final Date mDate1;
  private final Date mDate2;

  /** @param pDate2 the second date for BETWEEN, else null */
  public DateConstraint(Operation pOperation, Date pDate1, Date pDate2) {
    mOperation = pOperation;
    mDate1 = pDate1;
    mDate2 = pDate2;
  }

  public static String getTag() { return "date"; }

  public Operation getOperation() { return mOperation; }
  public Date getDate1() { return mDate1; }
  public Date getDate2() { return mDate2; }
}
