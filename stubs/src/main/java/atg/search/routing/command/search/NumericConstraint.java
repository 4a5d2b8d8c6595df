// Stand-in of the host: NumericConstraint, a numeric document property compared with one or two values.
package atg.search.routing.command.search;

public class NumericConstraint extends BaseConstraint {
  public enum Operation { EQUAL, LESS_THAN, GREATER_THAN, BETWEEN }

  private final String mProperty;
  private final Operation mOperation;
  private final Number mValue1;
  private final Number mValue2;

  /** @param pValue2 the upper bound for BETWEEN, else null */
  public NumericConstraint(String pProperty, Operation pOperation, Number pValue1, Number pValue2) {
    mProperty = pProperty;
    mOperation = pOperation;
    mValue1 = pValue1;
    mValue2 = pValue2;
  }

  public static String getTag() { return "numeric"; }

  public String getProperty() { return mProperty; }
  public Operation getOperation() { return mOperation; }
  public Number getValue1() { return mValue1; }
  public Number getValue2() { return mValue2; }
}
