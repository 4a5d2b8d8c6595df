/*
 * Renders a DateConstraint as text. The message key varies with the comparison operation, and the
 * constraint's two dates are the format arguments.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.DateConstraint;

/**
 * Converts constraint of type {@link DateConstraint}.
 *
 */
public class DateConstraintConverter extends ConstraintConverter<DateConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/DateConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// constructing message key in format {tag}_{operation}
		final StringBuilder messageKey = new StringBuilder();
		// The key is the class tag, an underscore, then the operation's toString. Each operation
		// needs its own bundle entry, or the text falls back to ???key???.
		messageKey.append(DateConstraint.getTag());
		messageKey.append('_');
		messageKey.append(getConstraint().getOperation().toString());

		return messageKey.toString();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// Date1 and date2 fill {0} and {1} in that order, and a pattern may leave {1} unused.
		return new Object[] { getConstraint().getDate1(), getConstraint().getDate2() };
	}


}
