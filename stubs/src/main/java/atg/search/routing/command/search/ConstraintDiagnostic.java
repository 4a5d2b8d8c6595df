// Stand-in of the host: ConstraintDiagnostic, a constraint as an engine response reports it.
package atg.search.routing.command.search;

public class ConstraintDiagnostic {
  private final DocumentSetConstraint mConstraint;

  /** @param pConstraint the constraint reported, or null */
  public ConstraintDiagnostic(DocumentSetConstraint pConstraint) {
    mConstraint = pConstraint;
  }

  public DocumentSetConstraint getConstraint() { return mConstraint; }
}
