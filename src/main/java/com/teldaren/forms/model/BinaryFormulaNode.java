package com.teldaren.forms.model;

import java.util.Stack;

/**
 * Represents a binary expression in a formula syntax tree.
 *
 * This class cannot be inherited.
 */
public final class BinaryFormulaNode extends FormulaNode {

    /**
     * Initialises a NEW BinaryFormulaNode instance.
     *
     * @param left The sub-expression on the left side of the operator.
     * @param operator The operator applied to the sub-expressions.
     * @param right The sub-expression on the right side of the operator.
     */
    public BinaryFormulaNode(FormulaNode left, FormulaOperator operator, FormulaNode right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }
    
    /**
     * Expands the node and appends the steps required to evaluate its value.
     *
     * @param evaluator The object that obtains values for property references.
     * @param steps The stack of steps for the expression being built.
     * @param values The stack of values for the expression being evaluated.
     */
    protected final void expand(ValueEvaluator evaluator, Stack steps, Stack values) {
        // The steps stack runs last-pushed first: left is expanded, then right, then the operator
        // applies, so the values stack holds left below right.
        steps.push(new ApplyFormulaStep(this, this));
        steps.push(new EvaluateFormulaStep(this, this.right));
        steps.push(new EvaluateFormulaStep(this, this.left));
    }

    /**
     * Evaluates the node and pushes the resulting value.
     *
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException The operator is unknown.
     */
    protected final void compute(Stack values) throws ScriptException {
        double result;
        // Right is popped first because it was pushed last. Example: 7 - 2 leaves 2 above 7,
        // giving left 7, right 2 and result 5.
        double right = ((Double)values.pop()).doubleValue();
        double left = ((Double)values.pop()).doubleValue();

        switch (operator) {
        // Comparisons yield 1.0 for true and 0.0 for false, which IF reads as non-zero and zero.
        case EQUAL:
            result = (left == right) ? 1.0 : 0.0;
            break;
        case NOT_EQUAL:
            result = (left != right) ? 1.0 : 0.0;
            break;
        case LESS_THAN:
            result = (left < right) ? 1.0 : 0.0;
            break;
        case LESS_THAN_EQUAL:
            result = (left <= right) ? 1.0 : 0.0;
            break;
        case GREATER_THAN:
            result = (left > right) ? 1.0 : 0.0;
            break;
        case GREATER_THAN_EQUAL:
            result = (left >= right) ? 1.0 : 0.0;
            break;
        case PLUS:
            result = left + right;
            break;
        case MINUS:
            result = left - right;
            break;
        case MULTIPLY:
            result = left * right;
            break;
        case DIVIDE:
            // Double arithmetic: dividing by zero gives infinity or NaN and does not throw.
            result = left / right;
            break;
        case MOD:
            result = left % right;
            break;
        // Reached for NONE.
        default:
            throw new ScriptException(String.format(Messages.getMessage("FormulaNode.invalidBinaryOperator"),
                    operator));
        }

        values.push(result);
    }

    /** The left sub-expression. */
    private final FormulaNode left;

    /** The right sub-expression. */
    private final FormulaNode right;

    /** The operator applied to the sub-expressions. */
    private final FormulaOperator operator;
}
