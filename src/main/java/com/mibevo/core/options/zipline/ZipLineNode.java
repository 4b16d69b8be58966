package com.mibevo.core.options.zipline;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a parsed ZipLine: the rule it matched, its children in order, and the attributes that
 * the tree processors set on it.
 */
public class ZipLineNode {

	private final ZipLineRule rule;
	private final List<ZipLineNode> children = new ArrayList<>();
	private final Map<ZipLineToken.AttributeName, Object> attributes = new EnumMap<>(ZipLineToken.AttributeName.class);

	public ZipLineNode(ZipLineRule rule) {
		this.rule = rule;
	}

	public boolean isType(ZipLineRule rule) {
		return this.rule == rule;
	}

	/** The first child of the rule, or null. */
	public ZipLineNode getFirstChildOfType(ZipLineRule rule) {
		for (ZipLineNode child : children)
			if (child.isType(rule))
				return child;
		return null;
	}

	public int getChildCount() {
		return children.size();
	}

	public ZipLineNode getChild(int index) {
		return children.get(index);
	}

	public void addChild(ZipLineNode child) {
		children.add(child);
	}

	/** The text that the children matched, e.g. "EUR/USD". */
	public String concatChildren() {
		StringBuilder text = new StringBuilder();
		for (ZipLineNode child : children)
			text.append(child.getText());
		return text.toString();
	}

	String getText() {
		return concatChildren();
	}

	public void setAttributeValue(ZipLineToken.AttributeName name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttributeValue(ZipLineToken.AttributeName name) {
		return attributes.get(name);
	}
}
