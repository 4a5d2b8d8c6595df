/*
 * Renders a FileExtensionConstraint as text from a single bundle entry under the class tag, with
 * the file extension as the only argument.
 */
package atg.web.constraintconverter.converter;

import atg.search.routing.command.search.FileExtensionConstraint;

/**
 * Converts constraint of type {@link FileExtensionConstraint}.
 *
 */
public class FileExtensionConstraintConverter extends ConstraintConverter<FileExtensionConstraint> {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/converter/FileExtensionConstraintConverter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getMessageKey()
	 */
	@Override
	protected String getMessageKey() {
		// The key does not depend on the constraint's state, so every file extension constraint
		// uses the same message pattern.
		return FileExtensionConstraint.getTag();
	}

	/* (non-Javadoc)
	 * @see atg.web.constraintconverter.converter.ConstraintConverter#getParameters()
	 */
	@Override
	protected Object[] getParameters() {
		// The extension fills {0} in the pattern.
		return new Object[] { getConstraint().getFileExtension() };
	}

}
