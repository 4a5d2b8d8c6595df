// Stand-in of the host: TargetingValidationException, a rule that cannot be used.
package atg.targeting;

public class TargetingValidationException extends Exception {
  public TargetingValidationException(String pMessage) {
    super(pMessage);
  }
}
