/*
 * Renders a ConstraintsGroup as text. The base class looks up the key built here in the resource
 * bundle and formats it with no arguments, so each operation's bundle entry must be plain text.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.ConstraintsGroup;

/**
 * Converts constraint of type {@link ConstraintsGroup}.
 *
 */
public class BooleanTypeConverter extends ConstraintConverter<ConstraintsGroup> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/BooleanTypeConverter.java#2 $$Change: 651448 $";


	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// constructing message key in format booleanType_{operation}
		final StringBuilder messageKey = new StringBuilder();
		// The key is "booleanType_" followed by the operation's toString, so every operation value
		// needs its own bundle entry, or the text falls back to ???key???.
		messageKey.append("booleanType_");
		messageKey.append(getConstraint().getOperation().toString());

		return messageKey.toString();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// With an empty array, any {0} placeholder in the bundle text is left as is by
		// MessageFormat.
		return new Object[] {};
	}


}
