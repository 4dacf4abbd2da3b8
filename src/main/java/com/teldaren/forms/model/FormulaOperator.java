package com.teldaren.forms.model;

/**
 * An operator used in a calculated field formula.
 */
public enum FormulaOperator {
    /**
     * NONE has no case in BinaryFormulaNode.compute and makes it throw.
     */
    NONE, EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_EQUAL, GREATER_THAN, GREATER_THAN_EQUAL, PLUS, MINUS, MULTIPLY, DIVIDE, MOD
}
