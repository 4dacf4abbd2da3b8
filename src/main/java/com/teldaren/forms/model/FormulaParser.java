/*
 * Parses a formula from the scanner's tokens into a FormulaNode tree by recursive descent: expr
 * handles an optional comparison, parseSum handles + and -, parseProduct handles *, / and %,
 * parseUnary handles a leading minus, and parsePrimary handles numbers, braced names,
 * parenthesised expressions and function calls. All of them read the shared lookahead in token and
 * advance it with nextToken or expect. Because every parse method reads token.row first, token
 * must hold the first token before expr is called. Syntax errors do not stop parsing; reportError
 * prints them to errors, limited by errorSuppress.
 */
package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses formula expressions into a tree of nodes.
 */

public final class FormulaParser {
    /**
     * Token kinds as the scanner stores them in a token's row field; maxT is the highest kind the
     * parser accepts, and nextToken skips any token above it.
     */
    private static final int _EOF = 0;
    private static final int _ident = 1;
    private static final int _number = 2;
    private static final int _regionfullname = 3;
    private static final int _opEQ = 4;
    private static final int _opNE = 5;
    private static final int _opLT = 6;
    private static final int _opLE = 7;
    private static final int _opGT = 8;
    private static final int _opGE = 9;
    private static final int _plus = 10;
    private static final int _minus = 11;
    private static final int _times = 12;
    private static final int _slash = 13;
    private static final int _percent = 14;
    private static final int _lBrace = 15;
    private static final int _rBrace = 16;
    private static final int _lPar = 17;
    private static final int _rPar = 18;
    private static final int _com = 19;
    private static final int _questionMark = 20;
    private static final int maxT = 20;
    static final boolean _T = true;
    private static final boolean _x = false;

    /**
     * Lookup rows indexed by token kind for inSet: row 1 is true for the six relational operators,
     * and row 2 is true for ident, number, left brace and left parenthesis, the tokens that can
     * start a primary.
     */
    private static final boolean[][] tokenSets =
        { { _T, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x },
          { _x, _x, _x, _x, _T, _T, _T, _T, _T, _T, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x },
          { _x, _T, _T, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _x, _T, _x, _T, _x, _x, _x, _x } };

    public ExpressionLexer scanner;
    public MessageConfig errors;

    int errorSuppress = 2; // errors are only reported once at least 2 tokens were read since the last one

    public FormulaNode expression;
    /**
     * Every name read between braces is appended here, with duplicates kept, so the list must be
     * set before parsing any formula that contains a braced name.
     */
    public List referencedNames;
    public LinkedNode token; // lookahead token
    public LinkedNode prevToken; // last recognized token

    /**
     * Initializes an instance of the <see cref="FormulaParser"/> class.
     * 
     * @param scanner The scanner from which to read tokens.
     */
    public FormulaParser(ExpressionLexer scanner) {
        this.scanner = scanner;
        this.errors = new MessageConfig();
    }

    /**
     * Builds one line from errors.messageFormat and prints it, but only when at least two tokens
     * have been accepted since the last report; n is either a token kind that expect wanted or a
     * code from 21 to 25 for a failed rule.
     */
    private void reportError(int n) {
        if (errorSuppress >= 2) {
            MessageConfig config = errors;
            String format;
            // These values fill the {0} and {1} placeholders.
            int children = token.flags;
            // The lexer keeps the token's start position in column and its column in height.
            int column = token.height;

            switch (n) {
                default:
                    format = "error " + n;
                    break;
                case 0:
                    format = "EOF expected";
                    break;
                case 1:
                    format = "ident expected";
                    break;
                case 2:
                    format = "number expected";
                    break;
                case 3:
                    format = "regionfullname expected";
                    break;
                case 4:
                    format = "\"=\" expected";
                    break;
                case 5:
                    format = "\"<>\" expected";
                    break;
                case 6:
                    format = "\"<\" expected";
                    break;
                case 7:
                    format = "\"<=\" expected";
                    break;
                case 8:
                    format = "\">\" expected";
                    break;
                case 9:
                    format = "\">=\" expected";
                    break;
                case 10:
                    format = "\"+\" expected";
                    break;
                case 11:
                    format = "\"-\" expected";
                    break;
                case 12:
                    format = "\"*\" expected";
                    break;
                case 13:
                    format = "\"/\" expected";
                    break;
                case 14:
                    format = "\"%\" expected";
                    break;
                case 15:
                    format = "\"{\" expected";
                    break;
                case 16:
                    format = "\"}\" expected";
                    break;
                case 17:
                    format = "\"(\" expected";
                    break;
                case 18:
                    format = "\")\" expected";
                    break;
                case 19:
                    format = "\",\" expected";
                    break;
                case 20:
                    format = "??? expected";
                    break;
                case 21:
                    format = "invalid RelOp";
                    break;
                case 22:
                    format = "invalid TermOp";
                    break;
                case 23:
                    format = "invalid UnaryExpr";
                    break;
                case 24:
                    format = "invalid FactorOp";
                    break;
                case 25:
                    format = "invalid PrimExpr";
                    break;

            }

            // Only the first occurrence of each placeholder is replaced, and a placeholder missing
            // from the format is simply left out.
            StringBuffer sb = new StringBuffer(config.messageFormat);
            int position, length;

            // Replace the various elements, if they occur.
            position = sb.indexOf("{0}");
            if (position >= 0) {
                length = "{0}".length();
                sb.delete(position, position + length);
                sb.insert(position, children);
            }
            position = sb.indexOf("{1}");
            if (position >= 0) {
                length = "{1}".length();
                sb.delete(position, position + length);
                sb.insert(position, column);
            }
            // Because {2} is substituted last, braces in the error text, such as in the "{"
            // expected message, are never scanned as placeholders.
            position = sb.indexOf("{2}");
            if (position >= 0) {
                length = "{2}".length();
                sb.replace(position, position + length, format);
            }

            config.output.println(sb.toString());
            ++config.count;

        }
        // Runs even when the report was suppressed, so, for example, errors at two consecutive
        // tokens produce one line: the second comes when errorSuppress is only 1.
        errorSuppress = 0;
    }

    /**
     * Parses a single comparison at most, so "a < b < c" returns after "a < b" and leaves the
     * second "<" as the lookahead for the caller.
     */
    final FormulaNode expr() {
        FormulaNode expr = null;
        FormulaOperator relOp;
        FormulaNode x;
        expr = parseSum();
        if (inSet(1)) {
            relOp = FormulaOperator.NONE;
            switch (token.row) {
                case _opEQ: {
                    nextToken();
                    relOp = FormulaOperator.EQUAL;
                    break;
                }
                case _opNE: {
                    nextToken();
                    relOp = FormulaOperator.NOT_EQUAL;
                    break;
                }
                case _opLT: {
                    nextToken();
                    relOp = FormulaOperator.LESS_THAN;
                    break;
                }
                case _opLE: {
                    nextToken();
                    relOp = FormulaOperator.LESS_THAN_EQUAL;
                    break;
                }
                case _opGT: {
                    nextToken();
                    relOp = FormulaOperator.GREATER_THAN;
                    break;
                }
                case _opGE: {
                    nextToken();
                    relOp = FormulaOperator.GREATER_THAN_EQUAL;
                    break;
                }
                default:
                    reportError(21);
                    break;
            }
            x = parseSum();
            // Both sides are sums, so comparison binds more loosely than arithmetic: "1 + 2 = 3"
            // compares (1 + 2) with 3.
            expr = new BinaryFormulaNode(expr, relOp, x);
        }
        return expr;
    }

    /**
     * Builds a left-leaning tree, so "1 - 2 - 3" becomes ((1 - 2) - 3).
     */
    private FormulaNode parseSum() {
        FormulaNode x = null;
        FormulaOperator termOp;
        FormulaNode y;
        x = parseProduct();
        while (token.row == _plus || token.row == _minus) {
            termOp = FormulaOperator.NONE;
            if (token.row == _plus) {
                nextToken();
                termOp = FormulaOperator.PLUS;
            } else if (token.row == _minus) {
                nextToken();
                termOp = FormulaOperator.MINUS;
            } else {
                reportError(22);
            }
            y = parseProduct();
            x = new BinaryFormulaNode(x, termOp, y);
        }
        return x;
    }

    /**
     * Called from parseSum for each operand, so products bind tighter: "1 + 2 * 3" becomes (1 + (2
     * * 3)).
     */
    private FormulaNode parseProduct() {
        FormulaNode x = null;
        FormulaOperator factorOp;
        FormulaNode y;
        x = parseUnary();
        while (token.row == _times || token.row == _slash || token.row == _percent) {
            factorOp = FormulaOperator.NONE;
            if (token.row == _times) {
                nextToken();
                factorOp = FormulaOperator.MULTIPLY;
            } else if (token.row == _slash) {
                nextToken();
                factorOp = FormulaOperator.DIVIDE;
            } else if (token.row == _percent) {
                nextToken();
                factorOp = FormulaOperator.MOD;
            } else {
                reportError(24);
            }
            y = parseUnary();
            x = new BinaryFormulaNode(x, factorOp, y);
        }
        return x;
    }

    /**
     * Returns null after reporting error 23 when the token cannot start an operand.
     */
    private FormulaNode parseUnary() {
        FormulaNode x = null;
        FormulaOperator unaryOp;
        if (inSet(2)) {
            x = parsePrimary();
        } else if (token.row == _minus) {
            nextToken();
            unaryOp = FormulaOperator.MINUS;
            // The minus applies to a primary, not to another unary, so "--1" reports error 25, and
            // "-2 * 3" negates only the 2.
            x = parsePrimary();
            x = new UnaryOpNode(unaryOp, x);
        } else {
            reportError(23);
        }
        return x;
    }

    /**
     * Returns null when no alternative matches; for a function call the identifier must be
     * followed by a left parenthesis.
     */
    private FormulaNode parsePrimary() {
        FormulaNode p = null;
        FormulaNode x;
        List fp;
        int closeArg;
        if (token.row == _number) {
            nextToken();
            // The number token was just consumed, so its text is now in prevToken.
            p = new NumberFormulaNode(Double.parseDouble(prevToken.text));
        } else if (token.row == _lBrace) {
            nextToken();
            expect(_regionfullname);
            p = new StringLiteralNode(prevToken.text);
            referencedNames.add(prevToken.text);
            closeArg = _rBrace;
            expect(closeArg);
        } else if (token.row == _lPar) {
            nextToken();
            p = expr();
            closeArg = _rPar;
            expect(closeArg);
        } else if (token.row == _ident) {
            nextToken();
            String fName = prevToken.text;
            closeArg = _rPar;
            expect(_lPar);
            fp = new ArrayList();
            // At least one argument is always parsed, so "f()" hands ")" to expr and reports an
            // error; commas separate any further arguments.
            while (true) {
                x = expr();
                fp.add(x);
                if (token.row != _com) {
                    break;
                }
                nextToken();
            }
            p = new FunctionFormulaNode(fName, fp);
            expect(closeArg);
        } else {
            reportError(25);
        }
        return p;
    }

    // Gets the next token in the stream.
    final void nextToken() {
        // Takes a token buffered in the scanner's list after firstToken if there is one, otherwise
        // asks the scanner for a new token.
        for (;;) {
            prevToken = token;
            if ((scanner.firstToken.next == null)) {
                token = scanner.nextToken();
            } else {
                scanner.firstToken = scanner.firstToken.next;
                scanner.lastToken = scanner.firstToken;
                token = scanner.firstToken;
            }

            if (token.row <= maxT) {
                ++errorSuppress;
                return;
            }
            // Tokens above maxT are dropped: token is restored so that prevToken still names the
            // last accepted token, and the loop reads again.
            token = prevToken;
        }
    }

    // Consumes the expected token, or reports an error if it is not next.
    final void expect(int n) {
        // On a mismatch the lookahead is not consumed, so parsing goes on at the same token.
        if (token.row == n) {
            nextToken();
        } else {
            reportError(n);
        }
    }

    // Determines if an item is in the given token set.
    private boolean inSet(int tokenSet) {
        // token.row must stay below the row length, which covers kinds 0 to maxT.
        return tokenSets[tokenSet][token.row];
    }
}
