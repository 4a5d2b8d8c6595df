package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.BaseConstraint;
import atg.search.routing.command.search.ConstraintsGroup;
import atg.search.routing.command.search.DateConstraint;
import atg.search.routing.command.search.FileExtensionConstraint;
import atg.search.routing.command.search.ItemFormatConstraint;
import atg.search.routing.command.search.KeywordConstraint;
import atg.search.routing.command.search.LanguageConstraint;
import atg.search.routing.command.search.NumericConstraint;
import atg.search.routing.command.search.SetConstraint;
import atg.search.routing.command.search.StringConstraint;
import atg.search.routing.command.search.URLConstraint;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a factory rendering specific {@link ConstraintConverter}s.
 *
 */
public abstract class ConstraintConverterFactory {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/ConstraintConverterFactory.java#2 $$Change: 651448 $";

	/**
	 * There is one converter per constraint class, keyed by class name. Each call gets a new
	 * instance of that converter's class.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, ConstraintConverter> converters = new HashMap<String, ConstraintConverter>();

	static {
		// A new constraint type needs an entry here. Any unlisted type gets no converter.
		converters.put(ConstraintsGroup.class.getName(), new BooleanTypeConverter());
		converters.put(DateConstraint.class.getName(), new DateConstraintConverter());
		converters.put(FileExtensionConstraint.class.getName(), new FileExtensionConstraintConverter());
		converters.put(ItemFormatConstraint.class.getName(), new ItemFormatConstraintConverter());
		converters.put(KeywordConstraint.class.getName(), new KeywordConstraintConverter());
		converters.put(LanguageConstraint.class.getName(), new LanguageConstraintConverter());
		converters.put(NumericConstraint.class.getName(), new NumericConstraintConverter());
		converters.put(SetConstraint.class.getName(), new SetConstraintConverter());
		converters.put(StringConstraint.class.getName(), new StringConstraintConverter());
		converters.put(URLConstraint.class.getName(), new URLConstraintConverter());
	}

	/**
	 * Returns the {@link ConstraintConverter} implementation from internal repository. <br />
	 * If no {@link ConstraintConverter} found for the input constraint then null is returned.
	 *
	 * @param constraint the {@link BaseConstraint} instance to converter
	 * @return the {@link ConstraintConverter} implementation or null
	 */
	public static ConstraintConverter createConverter(final BaseConstraint constraint) {
		@SuppressWarnings("unchecked")
		ConstraintConverter ret = converters.get(constraint.getClass().getName());
		if (ret != null) {
			// A new converter per call, so no other caller's constraint is overwritten. When no
			// entry exists, null is returned.
			try {
				ret = ret.getClass().getDeclaredConstructor().newInstance();
			} catch (final ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			ret.setConstraint(constraint);
		}
		return ret;
	}

	private ConstraintConverterFactory() {
		// Private constructor to prevent instantiation
	}

}
