package atg.web.constraintconverter;

import atg.repository.search.MetaPropertiesHelper;
import atg.search.routing.command.search.BaseConstraint;
import atg.search.routing.command.search.ConstraintDiagnostic;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.DocumentSetConstraint;
import atg.web.constraintconverter.converter.ConstraintConverter;
import atg.web.constraintconverter.converter.ConstraintConverterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps over {@link ConstraintConverter} and provides services
 * translating constraints to text strings.
 *
 */
public abstract class ConstraintConverterEngine {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/ConstraintConverterEngine.java#2 $$Change: 651448 $";

	/**
	 * Convert a list of DocumentSetConstraint objects inside a List of ConstraintDiagnostic collection into a List of
	 * ConstraintModel collection.
	 *
	 * @param input a List of ConstraintDiagnostic collection
	 * @param metaPropertiesHelper the MetaPropertiesHelper the BaseConstraint operates against which is used to render
	 * 		localized data
	 * @param resourceBundleBaseName a resource bundle base name
	 * @return a List of ConstraintModel collection
	 */
	public static List<ConstraintModel> convertConstraints(final List<ConstraintDiagnostic> input,
			final MetaPropertiesHelper metaPropertiesHelper, final String resourceBundleBaseName) {

		final List<ConstraintModel> ret = new ArrayList<ConstraintModel>();
		for (final ConstraintDiagnostic constraint : input) {
			// Diagnostics that carry no constraint are skipped, so the result can be shorter than
			// the input. An empty input gives an empty list.
			if (null == constraint.getConstraint()) {
				continue;
			}

			// The helper and bundle name are handed down each call, so concurrent conversions keep
			// their own. A constraint that is not converted is left out.
			final ConstraintModel converted = convertConstraint(constraint.getConstraint(), metaPropertiesHelper,
				resourceBundleBaseName);
			if (converted != null) {
				ret.add(converted);
			}
		}
		return ret;
	}

	/**
	 * Convert a DocumentSetConstraint object to a ConstraintModel object.
	 *
	 * @param constraint DocumentSetConstraint to convert
	 * @param metaPropertiesHelper the MetaPropertiesHelper used to render localized data
	 * @param resourceBundleBaseName a resource bundle base name
	 * @return a ConstraintModel object representing the input, or null for an unknown constraint
	 */
	private static ConstraintModel convertConstraint(final DocumentSetConstraint constraint,
			final MetaPropertiesHelper metaPropertiesHelper, final String resourceBundleBaseName) {
		// Only a BaseConstraint can be looked up in the converter factory.
		if (!(constraint instanceof BaseConstraint)) {
			// Ignore all unknown constraints
			return null;
		}

		// The factory hands out a new converter bound to this constraint.
		final ConstraintConverter converter = ConstraintConverterFactory.createConverter((BaseConstraint)constraint);
		converter.setMetaPropertiesHelper(metaPropertiesHelper);
		converter.setResourceBundleBaseName(resourceBundleBaseName);
		
		final ConstraintModel model = new ConstraintModel();
		model.setText(converter.getAsText());

		// Groups recurse depth-first, and children are added in the order getConstraints returns
		// them.
		if (constraint instanceof ConstraintsGroup) {
			final ConstraintsGroup constraintsGroup = (ConstraintsGroup)constraint;
			model.setBooleanType(constraintsGroup.getOperation());

			for (final DocumentSetConstraint child : constraintsGroup.getConstraints()) {
				final ConstraintModel childModel = convertConstraint(child, metaPropertiesHelper, resourceBundleBaseName);
				if (childModel != null) {
					model.addChild(childModel);
				}
			}
		}
		return model;
	}

	private ConstraintConverterEngine() {
		// Private constructor to prevent instantiation
	}

}
