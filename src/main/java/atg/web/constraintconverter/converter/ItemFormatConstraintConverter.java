/*
 * Renders an ItemFormatConstraint as text from a single bundle entry under the class tag, with the
 * constraint's type as the only argument.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.ItemFormatConstraint;

/**
 * Converts constraint of type {@link ItemFormatConstraint}.
 *
 */
public class ItemFormatConstraintConverter extends ConstraintConverter<ItemFormatConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/ItemFormatConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// The key is fixed per class, so every item format constraint shares one message pattern.
		return ItemFormatConstraint.getTag();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// The type value fills {0} in the pattern.
		return new Object[] { getConstraint().getType() };
	}

}
