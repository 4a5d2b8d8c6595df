// Stand-in of the host: the host's own user-interface messages.
package atg.web;

import atg.servlet.DynamoHttpServletRequest;
import java.text.MessageFormat;
import java.util.Map;

public class WebUIResources {
  private static final Map<String, String> sMessages = Map.of(
    "tree.message.errorMovingItems", "An item cannot be moved into itself or one of its descendants.",
    "tree.message.errorNoPermissionOnAsset", "You have no permission to {1} {0}.",
    "tree.message.errorLinkPositionOccupied", "{1} already holds an item in the place of {0}.",
    "tree.message.errorLinkingItems", "{0} cannot be put under {1}.",
    "tree.message.errorDeletingNonEmptyContainer", "{0} cannot be deleted while it holds items.");

  /** Formats the message of pKey with pArguments. */
  public static String format(String pKey, Object[] pArguments, DynamoHttpServletRequest pRequest) {
    return MessageFormat.format(sMessages.get(pKey), pArguments);
  }
}
