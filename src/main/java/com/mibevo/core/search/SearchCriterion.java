package com.mibevo.core.search;

import com.mibevo.core.util.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One condition of a trade search: an operator and its operands (one for a comparison, two for a
 * range, one or more for a set).
 */
public abstract class SearchCriterion<T> {

	private Operator operator;
	private final List<T> operands = new ArrayList<>();

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/** Sets the one operand of a comparison. */
	public void setOperand(T operand) {
		operands.clear();
		operands.add(operand);
	}

	/** Sets the two ends of a range, or the members of a set. */
	public void setOperands(Collection<? extends T> values) {
		operands.clear();
		operands.addAll(values);
	}

	public List<T> getOperands() {
		return operands;
	}

	/** An operator with as many operands as it takes, none of them null. */
	public boolean isValid() {
		if (operator == null || operands.contains(null))
			return false;
		if (operator.isBinary())
			return operands.size() == 1;
		if (operator.isTernary())
			return operands.size() == 2;
		return !operands.isEmpty();
	}
}
