package atg.web.constraintconverter.converter;

import atg.repository.search.MetaPropertiesHelper;
import atg.repository.search.MetaProperty;
import atg.search.routing.command.search.NumericConstraint;

/**
 * Converts constraint of type {@link NumericConstraint}.
 *
 */
public class NumericConstraintConverter extends ConstraintConverter<NumericConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/NumericConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// constructing message key in format {tag}_{operation}
		final StringBuilder messageKey = new StringBuilder();
		messageKey.append(NumericConstraint.getTag());
		messageKey.append('_');
		// The operation's toString text is part of the key, so each operation needs its own bundle
		// entry.
		messageKey.append(getConstraint().getOperation().toString());

		return messageKey.toString();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// Values are rendered with Double.toString, so 5 becomes "5.0". A missing value becomes ""
		// before the display lookup.
		final String val1 =
			getConstraint().getValue1() != null ? Double.toString(getConstraint().getValue1().doubleValue()) : "";
		final String val2 =
			getConstraint().getValue2() != null ? Double.toString(getConstraint().getValue2().doubleValue()) : "";

		// The pattern receives {0} the property's display name, {1} the first value and {2} the
		// second value.
		return new Object[] { getPropertyDisplayName(), getPropertyDisplayValue(val1), getPropertyDisplayValue(val2) };
	}

	/**
	 * Return the displayed name of the property. If the meta-property is aliased, then returns the alias name.
	 */
	private String getPropertyDisplayName() {
		final MetaProperty metaProperty = getMetaProperty();
		return null != metaProperty && null != metaProperty.getDisplayName() ? metaProperty.getDisplayName() : getConstraint()
			.getProperty();
	}

	/**
	 * This requires a MetaPropertiesHelper to be set. The helper is queried again on every call,
	 * once for the name and once for each value.
	 */
	private MetaProperty getMetaProperty() {
		final MetaPropertiesHelper metaPropertiesHelper = getMetaPropertiesHelper();
		return (metaPropertiesHelper.getPropertyByName(getConstraint().getProperty()));
	}

	/**
	 * Returns the meta-property's display string for the value if there is one, otherwise the value itself.
	 *
	 * @param value the raw value
	 * @return the display value
	 */
	private String getPropertyDisplayValue(final String value) {
		final MetaProperty metaProperty = getMetaProperty();
		// The raw string is kept when the property is unknown or has no display text for this
		// value.
		final String displayValue = (metaProperty != null) ? metaProperty.getDisplayValue(value) : null;
		return (displayValue != null) ? displayValue : value;
	}

}
