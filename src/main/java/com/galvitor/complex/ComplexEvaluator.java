package com.galvitor.complex;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.complex.ComplexFormat;

/**
 * Class of object for parsing/evaluation mathematical expressions of complex numbers.
 */
public class ComplexEvaluator {

    /**
     * List of functions recognized in expressions
     */
    private final String[] functionNames = {"abs", "acos", "arg", "asin", "atan", "conj",
                                            "cos", "cosh", "exp", "imag", "log", "neg",
                                            "pow", "real", "sin", "sinh", "sqrt", "tan", "tanh"};
    /**
     * List of operators recognized in expressions
     */
    private final String operators = "+-*/";

    /**
     * String to recognize the argument separator (typically ',')
     */
    private final String argSeparator = ",";

    /**
     * String to recognize the imaginary unit (usually 'I' or 'i')
     */
    private final String imaginaryUnit = "I";

    /**
     * String to recognize variable ('var')
     */
    private final String variableName = "var";


    /**
     * Formatter converting between 'Complex' values and the strings kept on the stacks
     */
    private ComplexFormat complexFormat;

    /**
     * Formatter for converting real number coordinates (real and imaginary part) to strings
     */
    private NumberFormat numberFormat;

    /**
     * Stack for functions and operators, searching the order of operations in Dijkstra's algorithm
     */
    private Stack<String> operatorStack;

    /**
     * Stack which collects the expression in reverse polish notation
     */
    private Stack<String> rpnTokens;

    /**
     * Evaluation stack used during evaluation in reverse polish notation
     */
    private Stack<String> evalStack;


    /**
     * Constructor. Sets the default value of precision and initializes all internal objects.
     *
     * @param precision initial precision of evaluator (number of digits after comma that are considered)
     */
    public ComplexEvaluator(int precision) {

        // Initializes formatters and stacks
        numberFormat = NumberFormat.getInstance(Locale.US);
        complexFormat = new ComplexFormat(imaginaryUnit);
        operatorStack = new Stack<>();
        rpnTokens = new Stack<>();
        evalStack = new Stack<>();

        // Sets initial precision
        setPrecision(precision);

    } // constructor


    /**
     * Sets the precision (the number of positions after the decimal point).
     * It affects the number of digits after the decimal point that are considered in results of real and imaginary parts of complex numbers.
     *
     * @param precision Number of digits after the decimal point in the real and imaginary parts of complex numbers
     */
    public void setPrecision(int precision) {
        // Minimum and maximum are equal, so every part shows exactly this many digits; precision 2
        // formats 1/3 as 0.33.
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        // complexFormat is rebuilt so formatting uses the new digit settings for both the real and
        // imaginary parts.
        complexFormat = new ComplexFormat(imaginaryUnit, numberFormat, numberFormat);
    } // setPrecision


    /**
     * Converts an infix expression into reverse polish notation (shunting yard algorithm by Edsger W. Dijkstra),
     * extended as follows:
     * - degrees ('°') are recognized and converted into radians
     * - unary signs are recognized and turned into binary ones by inserting a leading 0
     * - operands containing the imaginary unit are immediately converted into formatted complex numbers
     *
     * Tokens that are neither numbers, functions, operators, separators nor parentheses cause a ParseException.
     *
     * @param expression   Expression in infix notation to be converted
     * @throws             java.text.ParseException
     */
    public void toRpn(String expression) throws ParseException {

        // Pi radians equal 180 degrees; this is the divisor in the degree conversion below.
        final int oneDegree = 180;    // pi radians are 180 degrees (degrees are recognized in expression and are translated into radians)

        // Initializes the operator stack and the output stack
        operatorStack.clear();
        rpnTokens.clear();

        // Spaces are removed first, so the replacements below also match input like "( -3" and ",
        // +2".
        String str = expression.replace(" ", "");   // removes spaces from the expression ('+-*/()' signs are included in the StringTokenizer token list)
        // Degrees become a multiplication by pi and a division by 180, e.g. "90°" becomes
        // "90*3.141592653589793/180". Since * and / bind tighter than + and -, "1+90°" only
        // converts the 90.
        str = str.replace("\u00b0", "*" + Double.toString(Math.PI) + "/" + oneDegree);   // replaces 'degrees' token with '*3.14159.../180'
        // Unary signs are rewritten only after '(' or ',' and, below, at the very start of the
        // expression. "(-3)" becomes "(0-3)".
        str = str.replace("(-", "(0-");  // turns a unary '-' after '(' into a subtraction from 0
        str = str.replace(",-", ",0-");  // the same for function arguments
        str = str.replace("(+", "(0+");  // analogously, for unary '+'
        str = str.replace(",+", ",0+");

        // a unary sign at the start of the expression also becomes a binary one
        if (!str.isEmpty() && (str.charAt(0) == '-' || str.charAt(0) == '+'))  // if the input starts with a unary sign
          str = "0" + str;

        // Only these characters split tokens. "3.14I", "var" and function names therefore arrive
        // as single tokens, and the delimiters come back as one-character tokens.
        StringTokenizer tokenizer = new StringTokenizer(str, "+-*/,()", true);   // the StringTokenizer cleaves the input string into tokens
        // possible delimiters are in 2nd parameter of constructor; all operators (+,-,*,/) as well as '(' ')' , must be here!
        // the delimiters are returned as tokens too (3rd parameter)

        while (tokenizer.hasMoreTokens()) {    // main loop
            String token = tokenizer.nextToken();
            // The separator only flushes the current argument. The '(' of the call stays, so the
            // function is still emitted at the closing ')'.
            if (isArgSeparator(token)) {
                // move operators to the output until the '(' of the function call
                while (!operatorStack.empty() && !(isOpenParen(operatorStack.lastElement())))
                    rpnTokens.push(operatorStack.pop());   // emptying the operator stack to the RPN output list
            } else if (isOpenParen(token)) {
                operatorStack.push(token);   // push '(' in the operators stack
            } else if (isCloseParen(token)) {
                // cycle to find '(' in the operator stack (accordingly, all operators which precede it are added to the RPN output)
                while (!operatorStack.empty() && !(isOpenParen(operatorStack.lastElement())))
                    rpnTokens.push(operatorStack.pop());
                // A ')' needs a matching '(' on the operator stack; the '(' itself is discarded
                // and never reaches the output.
                if (operatorStack.empty())
                    throw new ParseException("Unmatched parenthesis", 0);
                operatorStack.pop(); // now pop the parentheses out from the stack
                if (!operatorStack.empty()) {
                    // A function name directly below the matched '(' belongs to that call, so
                    // "sin(x)" yields x sin.
                    if (isFunction(operatorStack.lastElement()))
                        rpnTokens.push(operatorStack.pop());   // and function (if it exists) is trasfered into the output
                }
            } else if (isOperand(token)) {
                // isOperand() is tested before isOperator() and isFunction(), so any token
                // containing the imaginary unit is handled here as a number.
                if (token.equals(imaginaryUnit))
                    // the lone imaginary unit is stored as the formatted complex number 0+1*I
                    rpnTokens.push(complexFormat.format(new Complex(0.0, 1.0)));
                else if (token.contains(imaginaryUnit))
                    rpnTokens.push(complexFormat.format(complexFormat.parse("0+" + token)));
                //                        (append "0+" before operands like "3.14I" so they are parsed as complex numbers)
                else
                    rpnTokens.push(token);    // number or variable; direct transfer into the output
            } else if (isOperator(token)) {
                // The loop stops at '(' or a function name, because neither is an operator.
                // Function names therefore leave the stack only at their ')' or at the end.
                while (!operatorStack.empty() && isOperator(operatorStack.lastElement())) {
                    // Using <= pops an operator of equal precedence first, which makes + - * /
                    // left-associative. "8-3-2" becomes 8 3 - 2 -, which is 3, not 7.
                    if ((precedence(token) <= precedence(operatorStack.lastElement())))
                        rpnTokens.push(operatorStack.pop());
                    else break;
                }
                operatorStack.push(token); // finally, push the operator into the operator stack
            } else if (isFunction(token))
                operatorStack.push(token);   // function in the operator stack
            else throw new ParseException("Unrecognized token", 0);  // the token is neither number nor function nor operator
        } // main loop

        // The remaining operators are emptied from the order stack to the result stack
        while (!operatorStack.empty())
            rpnTokens.push(operatorStack.pop());

        // evaluate() relies on this order. After reversing, the first RPN token sits on top, so
        // pop() yields them left to right: "5-2" is stored as [-, 2, 5] and pops as 5, 2, -.
        Collections.reverse(rpnTokens);   // reversed so that pop() returns the tokens starting with the first one

    } // toRpn


    /**
     * Evaluates the expression, which must not contain the 'var' variable.
     *
     * @return Calculated result or empty string if no expression was converted
     * @throws ParseException if the expression contains 'var' or an operator is missing
     */
    public String evaluate() throws ParseException {
        // Only a token exactly equal to "var" is rejected. The 0 passed below is never
        // substituted, because no such token remains.
        if (rpnTokens.contains("var"))
            throw new ParseException("Unrecognized token: var", 0);
        else return evaluate(0);
    } // evaluate (without argument)


    /**
     * Evaluates the previously entered expression.
     *
     * @param variable value substituted for the 'var' variable
     * @return Calculated result or empty string if no expression was converted
     */
    public String evaluate(double variable) throws ParseException {

        // The result is empty if toRpn() was never called or produced no tokens.
        if (rpnTokens.empty()) return "";

        // Leftover results from an earlier call would otherwise count toward the size check at the
        // end.
        evalStack.clear();                       // empty the evaluation stack (because stack may contain remains from the previous evaluation)
        // evaluate() works on a copy so rpnTokens survives it. One toRpn() call can then be
        // evaluated many times with different values for 'var'.
        Stack<String> stack = (Stack<String>) rpnTokens.clone();  // create copy, as pop() to evaluate empties the stack (through the clone())
        // Only tokens exactly equal to "var" are replaced. The value becomes a plain decimal
        // string such as "2.5", which isOperand() accepts and complexFormat parses later.
        Collections.replaceAll(stack, "var", Double.toString(variable));  // replaces 'var' variable with a constant 'variable' from the call argument

        // Main evaluation phase. Procedure uses reverse polish notation: when an operand is detected, it is placed in the stack (until an operator is detected),
        // and then, when an operator is detected, this operand is taken from the stack and copmutation is performed (partial result is again placed in the stack)
        while (!stack.empty()) {

            String token = stack.pop();     // take the next token from the stack

            if (isOperand(token))           // if operand is recognized
            {

                evalStack.push(token);      // put it in the evaluation stack

            } else if (isOperator(token))   // if operator is recognized
            {

                // The right operand is on top, so it is popped first. For "5-2" this gives j=2 and
                // v=5, and the result is v-j = 3, not -1.
                Complex j = complexFormat.parse(evalStack.pop()); // take topmost element (right operand)
                Complex v = complexFormat.parse(evalStack.pop()); // take 2nd topmost element (left operand)
                if (token.equals("+")) {
                    // Every partial result goes back onto the stack as a formatted string, so it
                    // is rounded to the current precision at each step. With precision 2, "1/3*3"
                    // yields 0.99, not 1.
                    evalStack.push(complexFormat.format(v.add(j)));
                    continue;
                }
                if (token.equals("-"))  // compute the operation, and then supplement the evaluation stack with the partial result
                {
                    evalStack.push(complexFormat.format(v.subtract(j)));
                    continue;
                }
                if (token.equals("*")) {
                    evalStack.push(complexFormat.format(v.multiply(j)));
                    continue;
                }
                if (token.equals("/")) {
                    evalStack.push(complexFormat.format(v.divide(j)));
                    continue;
                }
            } // if operator

            else if (isFunction(token))    // If function is recognized (same method is used as for operators: compute the operation, and then supplement the evaluation stack with the partial result)
            {

                // Every function except pow takes one argument. abs, arg, real and imag return a
                // real number, which is formatted as a complex value with zero imaginary part.
                Complex v = complexFormat.parse(evalStack.pop()); // take topmost element (the last argument of the function)
                if (token.equals("abs")) {
                    evalStack.push(complexFormat.format(v.abs()));
                    continue;
                }
                if (token.equals("acos")) {
                    evalStack.push(complexFormat.format(v.acos()));
                    continue;
                }
                if (token.equals("arg")) {
                    evalStack.push(complexFormat.format(v.getArgument()));
                    continue;
                }
                if (token.equals("asin")) {
                    evalStack.push(complexFormat.format(v.asin()));
                    continue;
                }
                if (token.equals("atan")) {
                    evalStack.push(complexFormat.format(v.atan()));
                    continue;
                }
                if (token.equals("conj")) {
                    evalStack.push(complexFormat.format(v.conjugate()));
                    continue;
                }
                if (token.equals("cos")) {
                    evalStack.push(complexFormat.format(v.cos()));
                    continue;
                }
                if (token.equals("cosh")) {
                    evalStack.push(complexFormat.format(v.cosh()));
                    continue;
                }
                if (token.equals("exp")) {
                    evalStack.push(complexFormat.format(v.exp()));
                    continue;
                }
                if (token.equals("imag")) {
                    evalStack.push(complexFormat.format(v.getImaginary()));
                    continue;
                }
                if (token.equals("log")) {
                    evalStack.push(complexFormat.format(v.log()));
                    continue;
                }
                if (token.equals("neg")) {
                    evalStack.push(complexFormat.format(v.negate()));
                    continue;
                }
                if (token.equals("real")) {
                    evalStack.push(complexFormat.format(v.getReal()));
                    continue;
                }
                if (token.equals("sin")) {
                    evalStack.push(complexFormat.format(v.sin()));
                    continue;
                }
                if (token.equals("sinh")) {
                    evalStack.push(complexFormat.format(v.sinh()));
                    continue;
                }
                if (token.equals("sqrt")) {
                    evalStack.push(complexFormat.format(v.sqrt()));
                    continue;
                }
                if (token.equals("tan")) {
                    evalStack.push(complexFormat.format(v.tan()));
                    continue;
                }
                if (token.equals("tanh")) {
                    evalStack.push(complexFormat.format(v.tanh()));
                    continue;
                }
                if (token.equals("pow")) {
                    // pow(a,b) pushes a, then b, so v holds the exponent b and u the base a.
                    // pow(2,3) = 8.
                    Complex u = complexFormat.parse(evalStack.pop());  // base; the exponent was on top
                    evalStack.push(complexFormat.format(u.pow(v)));
                    continue;
                }
            } // if function

        }     // while main loop

        // Two operands left over, e.g. from "2(3)", which yields 2 3 with no operator, mean the
        // expression is incomplete.
        if (evalStack.size() > 1)  // (In case where user forgot to supply operator in the expression, at the end there will be 2 operands in the stack, i.e. the computation is incomplete)
            throw new ParseException("Some operator is missing", 0);

        return evalStack.pop();   // return top element in the stack, which is the final result of evaluation

    } // evaluate


    /**
     * Recognizes an operand (number, complex number or variable).
     *
     * @param token Token to check
     * @return true if the token is an operand
     */
    private boolean isOperand(String token) {
        boolean result = true;
        try {
            // An operand is any string that both Double.parseDouble and complexFormat accept, any
            // token containing the imaginary unit, or exactly "var".
            Double.parseDouble(token);
            complexFormat.parse(token);
        } catch (Exception e) {
            result = ((token.contains(imaginaryUnit)) || (token.equals(variableName)));
        }
        return result;
    } // isOperand


    /**
     * Recognizes a function name.
     *
     * @param token Token to check
     * @return true if the token is a known function
     */
    private boolean isFunction(String token) {
        boolean result = false;
        for (String function : functionNames)
            if (function.equals(token)) {
                result = true;
                break;
            } // if
        return result;
    } // isFunction


    /**
     * Recognizes the separator of function arguments (usually ',').
     *
     * @param token Token to check
     * @return true if the token is the argument separator
     */
    private boolean isArgSeparator(String token) {
        return (token.equals(argSeparator));
    } // isArgSeparator


    /**
     * Recognizes the open parenthesis.
     *
     * @param token Token to check
     * @return true if the token is '('
     */
    private boolean isOpenParen(String token) {
        return (token.equals("("));
    } // isOpenParen


    /**
     * Recognizes the close parenthesis.
     *
     * @param token Token to check
     * @return true if the token is ')'
     */
    private boolean isCloseParen(String token) {
        return (token.equals(")"));
    } // isCloseParen


    /**
     * Recognizes an operator.
     *
     * @param token Token to check
     * @return true if the token is one of the operators
     */
    private boolean isOperator(String token) {
        // A substring test is enough because operator tokens are single delimiter characters, and
        // other tokens never contain + - * /.
        return (operators.contains(token));
    } // isOperator


    /**
     * Finds operator precedence.
     *
     * @param token Operator token
     * @return 1 for '+' and '-', 2 otherwise
     */
    private byte precedence(String token) {
        // Anything other than '+' or '-' gets 2, so '*' and '/' bind tighter.
        return (token.equals("+") || (token.equals("-"))) ? (byte) 1 : (byte) 2;
    } // precedence

} // class ComplexEvaluator
