// Stand-in of the host: ConstraintsGroup, constraints joined by AND or OR.
package atg.search.routing.command.search;

import atg.search.client.SearchClient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConstraintsGroup extends BaseConstraint {
  private BooleanExpressionType mOperation = BooleanExpressionType.AND;
  private final List<DocumentSetConstraint> mConstraints = new ArrayList<DocumentSetConstraint>();

  public ConstraintsGroup() {
  }

  public ConstraintsGroup(BooleanExpressionType pOperation, DocumentSetConstraint... pConstraints) {
    mOperation = pOperation;
    mConstraints.addAll(Arrays.asList(pConstraints));
  }

  public BooleanExpressionType getOperation() { return mOperation; }
  public void setOperation(BooleanExpressionType pOperation) { mOperation = pOperation; }

  public List<DocumentSetConstraint> getConstraints() { return mConstraints; }

  public void add(DocumentSetConstraint pConstraint) { mConstraints.add(pConstraint); }

  /** AND: every member accepts the document (an empty group accepts all); OR: at least one does. */
  public boolean accept(SearchClient.Document pDocument) {
    boolean and = mOperation == BooleanExpressionType.AND;
    for (DocumentSetConstraint constraint : mConstraints) {
      if (constraint.accept(pDocument) != and)
        return !and;
    }
    return and;
  }
}
