// Stand-in of the host: the asset form that links a new item under a parent.
package atg.web.assetmanager.editor;

import atg.repository.droplet.RepositoryFormHandler;

public class LinkAssetRepositoryFormHandler extends RepositoryFormHandler {
}
