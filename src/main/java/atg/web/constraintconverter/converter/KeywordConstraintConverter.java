package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.KeywordConstraint;

/**
 * Converts constraint of type {@link KeywordConstraint}.
 *
 */
public class KeywordConstraintConverter extends ConstraintConverter<KeywordConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/KeywordConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// The key is the bare tag, and getParameters supplies no format arguments.
		return KeywordConstraint.getTag();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		return new Object[] { };
	}

}
