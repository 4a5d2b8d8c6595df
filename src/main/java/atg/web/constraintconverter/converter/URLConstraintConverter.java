/*
 * Renders a URLConstraint as text from a single bundle entry under the class tag, with the URL as
 * the only argument.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.URLConstraint;

/**
 * Converts constraint of type {@link URLConstraint}.
 *
 */
public class URLConstraintConverter extends ConstraintConverter<URLConstraint> {


	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/URLConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// The key is fixed per class, so every URL constraint shares one message pattern.
		return URLConstraint.getTag();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// The URL fills {0} in the pattern.
		return new Object[] { getConstraint().getUrl() };
	}

}
