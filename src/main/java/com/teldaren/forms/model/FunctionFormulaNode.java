package com.teldaren.forms.model;

import java.util.List;
import java.util.Stack;

/**
 * Represents a function call in a formula syntax tree.
 *
 * This class cannot be inherited.
 */
public final class FunctionFormulaNode extends FormulaNode {

    /**
     * Initialises a NEW FunctionFormulaNode instance.
     *
     * @param functionName The name of the function.
     * @param arguments The arguments of the function.
     */
    public FunctionFormulaNode(String functionName, List arguments) {
        this.functionName = functionName;
        this.arguments = arguments;
    }

    /**
     * Expands the node and appends the steps required to evaluate its value.
     *
     * @param evaluator The object that obtains values for property references.
     * @param steps The stack of steps for the expression being built.
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException An error occurred while expanding the expression.
     */
    protected final void expand(ValueEvaluator evaluator, Stack steps, Stack values) throws ScriptException {
        // Names match without regard to case. Only IF with three arguments and ABS with one pass,
        // and this check runs before any step is pushed.
        if (functionName.equalsIgnoreCase("IF")) {
            // Validate parameters
            if (arguments.size() != 3) {
                throw new ScriptException(Messages.getMessage("FormulaNode.functionIfParameterMismatch"));
            }
        } else if (functionName.equalsIgnoreCase("ABS")) {
            // Validate parameters
            if (arguments.size() != 1) {
                throw new ScriptException(Messages.getMessage("FormulaNode.functionAbsParameterMismatch"));
            }
        } else {
            throw new ScriptException(String.format(Messages.getMessage("FormulaNode.unknownFunction"),
                    functionName));
        }

        // Add postfix operation
        steps.push(new ApplyFormulaStep(this, this));

        // Add arguments
        for (int i = arguments.size() - 1; i >= 0; i--) {
            // Arguments are pushed last to first, so the first argument is expanded first and its
            // value ends up deepest on the values stack.
            steps.push(new EvaluateFormulaStep(this, (FormulaNode)arguments.get(i)));
        }
    }

    /**
     * Evaluates the node and pushes the resulting value.
     *
     * @param values The stack of values for the expression being evaluated.
     * @throws ScriptException The function is unknown.
     */
    protected final void compute(Stack values) throws ScriptException {
        // Pops exactly as many values as expand accepted for the function.
        double result;

        if (functionName.equalsIgnoreCase("IF")) {
            // Arguments come off the stack in reverse order: else value, then value, condition
            result = ((Double)values.pop()).doubleValue();
            double thenValue = ((Double)values.pop()).doubleValue();

            // Any non-zero condition picks the then value, and 0.0 keeps the else value. Both
            // branches have already been evaluated.
            if (((Double)values.pop()).doubleValue() != 0.0d) {
                result = thenValue;
            }
        } else if (functionName.equalsIgnoreCase("ABS")) {
            result = Math.abs(((Double)values.pop()).doubleValue());
        } else {
            throw new ScriptException(String.format(Messages.getMessage("FormulaNode.unknownFunction"),
                    functionName));
        }

        values.push(result);
    }

    /** The arguments of the function. */
    private final List arguments;

    /** The name of the function. */
    private final String functionName;
}
