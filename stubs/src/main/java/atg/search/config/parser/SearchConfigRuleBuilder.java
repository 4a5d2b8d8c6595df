// Stand-in of the host: SearchConfigRuleBuilder, turns rule expressions into XML and back.
package atg.search.config.parser;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SearchConfigRuleBuilder {
  /**
   * Appends the expression as XML under an element named pRootName: each child node becomes an
   * element of its name, a node without children holds its escaped text.
   */
  public static void expressionToString(SearchConfigExpression pExpression, StringBuffer pXml, String pRootName) {
    pXml.append('<').append(pRootName).append('>');
    if (pExpression.getChildren().isEmpty()) {
      if (pExpression.getValue() != null)
        pXml.append(pExpression.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    } else {
      for (SearchConfigExpression child : pExpression.getChildren())
        expressionToString(child, pXml, child.getName());
    }
    pXml.append("</").append(pRootName).append('>');
  }

  /** Reads back XML written by expressionToString; null gives an empty expression. */
  public static SearchConfigExpression stringToExpression(String pXml) {
    if (pXml == null)
      return new SearchConfigExpression(null, null);
    try {
      return toExpression(DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(pXml))).getDocumentElement());
    } catch (Exception e) {
      throw new IllegalArgumentException("Unreadable rule expression: " + pXml, e);
    }
  }

  private static SearchConfigExpression toExpression(Element pElement) {
    String text = pElement.getTextContent();
    SearchConfigExpression expression = null;
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        if (expression == null)
          expression = new SearchConfigExpression(pElement.getTagName(), null);
        expression.add(toExpression((Element) node));
      }
    }
    return expression != null ? expression
        : new SearchConfigExpression(pElement.getTagName(), text.isEmpty() ? null : text);
  }
}
