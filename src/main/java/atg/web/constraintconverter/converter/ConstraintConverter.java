package atg.web.constraintconverter.converter;

import atg.repository.search.MetaPropertiesHelper;
import atg.search.routing.command.search.BaseConstraint;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class represents a converting tool that can be used to construct a text representation of the constraint.<br>
 * It provide services converting ATG specific constraints to text.
 *
 * @param <T> ATG constraint to handle
 *
 */
public abstract class ConstraintConverter<T extends BaseConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/ConstraintConverter.java#2 $$Change: 651448 $";

	/**
	 * A converter holds per-call state: the constraint, the bundle base name and the helper must
	 * all be set before getAsText.
	 */
	private T constraint;
	private String resourceBundleBaseName;
	private MetaPropertiesHelper metaPropertiesHelper;

	/**
	 * Default constructor
	 */
	public ConstraintConverter() {
	}

	/**
	 * Creates a {@link ConstraintConverter} instance with a wrapper for an ATG {@link BaseConstraint}.
	 *
	 * @param constraint wrapping contraint
	 */
	public ConstraintConverter(final T constraint) {
		this.constraint = constraint;
	}

	/**
	 * Returns a wrapping {@link BaseConstraint} implementation.
	 *
	 * @return a wrapping {@link BaseConstraint} implementation
	 */
	public T getConstraint() {
		return constraint;
	}

	/**
	 * Sets a wrapping {@link BaseConstraint} implementation.
	 *
	 * @param constraint wrapping contraint
	 */
	public void setConstraint(final T constraint) {
		this.constraint = constraint;
	}

	/**
	 * Returns a {@link MetaPropertiesHelper} implementation associated with constraint.
	 * 
	 * @return a {@link MetaPropertiesHelper} implementation associated with constraint
	 */
	public MetaPropertiesHelper getMetaPropertiesHelper() {
		return metaPropertiesHelper;
	}

	/**
	 * Sets a {@link MetaPropertiesHelper} implementation associated with constraint.
	 * 
	 * @param metaPropertiesHelper a {@link MetaPropertiesHelper} implementation associated with constraint
	 */
	public void setMetaPropertiesHelper(final MetaPropertiesHelper metaPropertiesHelper) {
		this.metaPropertiesHelper = metaPropertiesHelper;
	}

	/**
	 * Converts object to a String.
	 *
	 * @return String representation of the object
	 */
	public String getAsText() {
		return getAsText(null);
	}

	/**
	 * Converts object to a String in locale.
	 *
	 * @param locale locale
	 * @return String representation of the object
	 */
	public String getAsText(final Locale locale) {
		final String baseName = getResourceBundleBaseName();
		ResourceBundle bundle;
		// With a locale, the bundle is loaded through the thread's class loader. Without one,
		// getBundle uses the default locale.
		if (locale != null) {
			// get the classloader
			final ClassLoader loader = getClassLoader();
			// loader the bundle
			bundle = ResourceBundle.getBundle(baseName, locale, loader);
		} else {
			// A missing bundle throws MissingResourceException out of this method. Only a missing
			// key is tolerated below.
			bundle = ResourceBundle.getBundle(baseName);
		}

		// loading value using message key
		final String messageKey = getMessageKey();
		String message = null;
		try {
			message = bundle.getString(messageKey);
		} catch (final MissingResourceException ex) {
			// ignore
		}

		// A missing key renders as a marker, e.g. key "abc" gives "???abc???", so gaps in the
		// bundle show on screen instead of failing. The message is a MessageFormat pattern:
		// getParameters fills {0}, {1} and so on in order, and a literal single quote must be
		// doubled.
		if (null == message) {
			message = "???" + messageKey + "???";
		}

		// resolving message parameters
		return MessageFormat.format(message, getParameters());
	}

	private ClassLoader getClassLoader() {
		// The context loader can be null on some threads. Falling back to the system loader keeps
		// getBundle from receiving a null loader.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (null == loader) {
			loader = ClassLoader.getSystemClassLoader();
		}

		return loader;
	}

	/**
	 * Get component's resource bundle base name.
	 *
	 * @return component's resource bundle base name.
	 *
	 * @see #setResourceBundleBaseName(String)
	 */
	public String getResourceBundleBaseName() {
		return resourceBundleBaseName;
	}

	/**
	 * Sets component's resource bundle base name.
	 *
	 * @param bundleBaseName component's bundle base name
	 */
	public void setResourceBundleBaseName(final String bundleBaseName) {
		resourceBundleBaseName = bundleBaseName;
	}

	/**
	 * Returns message key used to resolve String representation of the constraint.
	 *
	 * @return message key
	 */
	protected abstract String getMessageKey();

	/**
	 * Returns array of objects used to format converted String.
	 *
	 * @return array of objects
	 */
	protected abstract Object[] getParameters();

}
