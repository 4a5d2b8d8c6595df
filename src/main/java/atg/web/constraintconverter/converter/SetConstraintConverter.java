/*
 * Renders a SetConstraint as text. It chooses between two bundle messages by whether
 * subdirectories are included, and passes the path as the only argument.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.SetConstraint;

/**
 * Converts constraint of type {@link SetConstraint}.
 *
 */
public class SetConstraintConverter extends ConstraintConverter<SetConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/SetConstraintConverter.java#2 $$Change: 651448 $";


	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// constructing message key in format {tag}_{recursiveFlag}
		final StringBuilder messageKey = new StringBuilder();
		// The key is the tag, then "_includeSubdirs" when isRecurse is true or "_excludeSubdirs"
		// otherwise, so the bundle needs both entries.
		messageKey.append(SetConstraint.getTag());
		messageKey.append('_');
		String extension;
		if (getConstraint().isRecurse()) {
			extension = "includeSubdirs";
		} else {
			extension = "excludeSubdirs";
		}
		messageKey.append(extension);

		return messageKey.toString();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// The path fills {0} in either message.
		return new Object[] { getConstraint().getPath() };
	}

}
