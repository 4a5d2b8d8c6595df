// Stand-in of the host: a failure or refusal of an access check.
package atg.security;

public class SecurityException extends Exception {
  public SecurityException(String pMessage) { super(pMessage); }
}
