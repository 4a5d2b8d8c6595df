// Stand-in of the host: the standard access rights.
package atg.security;

public class StandardAccessRights {
  public static final AccessRight WRITE = () -> "write";
  public static final AccessRight DESTROY = () -> "destroy";
}
