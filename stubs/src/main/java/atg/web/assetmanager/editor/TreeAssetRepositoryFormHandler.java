// Stand-in of the host: the asset form of items shown in a tree.
package atg.web.assetmanager.editor;

public class TreeAssetRepositoryFormHandler extends LinkAssetRepositoryFormHandler {
}
