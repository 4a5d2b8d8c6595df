/*
 * Renders a LanguageConstraint as text from a single bundle entry under the class tag, with the
 * language as the only argument.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.LanguageConstraint;

/**
 * Converts constraint of type {@link LanguageConstraint}.
 *
 */
public class LanguageConstraintConverter extends ConstraintConverter<LanguageConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/LanguageConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// The key is fixed per class, so every language constraint shares one message pattern.
		return LanguageConstraint.getTag();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// The language fills {0} in the pattern.
		return new Object[] { getConstraint().getLanguage() };
	}

}
