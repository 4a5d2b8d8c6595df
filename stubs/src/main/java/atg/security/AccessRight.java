// Stand-in of the host: a right a user may hold on a secured object.
package atg.security;

public interface AccessRight {
  String getDisplayName();
}
