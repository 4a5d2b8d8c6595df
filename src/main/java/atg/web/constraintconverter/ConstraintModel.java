package atg.web.constraintconverter;

import atg.search.routing.command.search.BooleanExpressionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConstraintModel {

	public static String CLASS_VERSION = "$Id: //product/AssetUI/version/10.0.3/Search/src/classes/atg/web/constraintconverter/ConstraintModel.java#2 $$Change: 651448 $";

	private String text;
	private BooleanExpressionType booleanType;
	private List<ConstraintModel> children;

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(final String text) {
		this.text = text;
	}

	/**
	 * @return the type
	 */
	public BooleanExpressionType getBooleanType() {
		return booleanType;
	}

	/**
	 * @param type the type to set
	 */
	public void setBooleanType(final BooleanExpressionType type) {
		booleanType = type;
	}

	/**
	 * @return the children
	 */
	public List<ConstraintModel> getChildren() {
		// Callers get a read-only view of the live list, so children added later through addChild
		// show through it.
		return Collections.unmodifiableList(getChildrenList());
	}

	/**
	 * The list is created lazily, so a model without children returns an empty list rather than
	 * null.
	 */
	private List<ConstraintModel> getChildrenList() {
		if (null == children) {
			children = new ArrayList<ConstraintModel>();
		}
		return children;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(final List<ConstraintModel> children) {
		// The list is stored as given, and addChild appends to it. Passing null resets the model
		// to the lazy empty list.
		this.children = children;
	}

	/**
	 * @param child the child constraint to add
	 */
	public void addChild(final ConstraintModel child) {
		if (null == child) {
			throw new IllegalArgumentException("child constraint can't be null");
		}
		getChildrenList().add(child);
	}

}
