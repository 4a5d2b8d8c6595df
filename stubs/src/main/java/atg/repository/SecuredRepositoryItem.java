// Stand-in of the host: a repository item whose actions need access rights.
package atg.repository;

import atg.security.GenericSecuredObject;

public interface SecuredRepositoryItem extends RepositoryItem, GenericSecuredObject {
}
