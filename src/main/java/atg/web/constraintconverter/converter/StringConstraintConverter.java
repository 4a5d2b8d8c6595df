/*
 * Renders a StringConstraint as text. It picks a bundle message by operation and case sensitivity,
 * then fills it with the property's display name and the compared value. The display name comes
 * from the MetaPropertiesHelper that the engine sets before getAsText runs.
 */
package atg.web.constraintconverter.converter;

import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaProperty;
import atg.search.routing.command.search.StringConstraint;

/**
 * Converts constraint of type {@link StringConstraint}.
 *
 */
public class StringConstraintConverter extends ConstraintConverter<StringConstraint> {


	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/StringConstraintConverter.java#2 $$Change: 651448 $";

	@Override
	protected String getMessageKey() {
		// constructing message key in format {tag}_{operation}_{flags}
		final StringBuilder messageKey = new StringBuilder();
		// The key takes the form tag_operation_caseSensitive or tag_operation_caseInsensitive, so
		// each operation needs two bundle entries, one per flag.
		messageKey.append(StringConstraint.getTag());
		messageKey.append('_');
		messageKey.append(getConstraint().getOperation().toString());
		messageKey.append('_');
		String extension;
		if (getConstraint().isCaseSensitive()) {
			extension = "caseSensitive";
		} else {
			extension = "caseInsensitive";
		}
		messageKey.append(extension);

		return messageKey.toString();
	}

	@Override
	protected Object[] getParameters() {
		// {0} is the property name as displayed and {1} the raw value. Unlike the numeric
		// converter, the value gets no display-value lookup.
		return new Object[] { getPropertyDisplayName(), getConstraint().getValue() };
	}

	/**
	 * Return the displayed name of the property. If the meta-property is aliased, then returns the alias name.
	 */
	private String getPropertyDisplayName() {
		// The helper must be set before conversion, because it is dereferenced here without a null
		// check.
		final MetaPropertiesHelper metaPropertiesHelper = getMetaPropertiesHelper();
		final MetaProperty metaProperty = metaPropertiesHelper.getPropertyByName(getConstraint().getProperty());
		// Falls back to the raw property name when the helper finds no such property or the
		// property has no display name.
		return null != metaProperty && null != metaProperty.getDisplayName() ? metaProperty.getDisplayName() : getConstraint()
			.getProperty();
	}

}
