// Stand-in of the host: an object whose actions need access rights.
package atg.security;

public interface GenericSecuredObject {
  /** True if the current user holds pRight on this object. */
  boolean hasAccess(AccessRight pRight) throws SecurityException;
}
