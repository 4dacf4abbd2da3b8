package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Formula AST node representing a unary operation.
 */
public final class UnaryOpNode extends FormulaNode {
	private FormulaOperator operator;
	private FormulaNode operand;

	/**
	 * Creates a unary operation node.
	 *
	 * @param operator
	 *            operator of the node.
	 * @param operand
	 *            operand the node operates on.
	 */
	public UnaryOpNode(FormulaOperator operator, FormulaNode operand) {
		this.operator = operator;
		this.operand = operand;
	}

	@Override
	protected final void expand(ValueEvaluator evaluator, Stack steps, Stack values) {
		// The steps stack is last in, first out, so the operand is evaluated before the apply step
		// runs.
		steps.push(new ApplyFormulaStep(this, this));
		steps.push(new EvaluateFormulaStep(this, operand));
	}

	@Override
	protected final void compute(Stack values) throws ScriptException {
		// Expects the operand's Double on top of the values stack. Only MINUS is handled; any
		// other operator throws.
		double operandValue = ((Double) values.pop()).doubleValue();

		switch (operator) {
		case MINUS:
			values.push(-operandValue);
			break;
		default:
			throw new ScriptException(
					String.format(Messages.getMessage("FormulaNode.invalidUnaryOperator"), operator));
		}
	}
}
