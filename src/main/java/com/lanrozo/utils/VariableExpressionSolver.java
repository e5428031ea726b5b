package com.lanrozo.utils;

import android.util.Log;

import com.galvitor.complex.ComplexEvaluator;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the current value of each panel variable and evaluates SetVariable expressions over them,
 * e.g. "$vol+1" with $vol = 10 gives "11".
 */
public class VariableExpressionSolver {
    private static final String LOG_TAG = VariableExpressionSolver.class.getSimpleName();
    /**
     * Digits after the decimal point the evaluator keeps.
     */
    private static final int PRECISION = 4;

    private static Map<String, Object> variableContainer;

    /**
     * Null until the first variable is set.
     */
    public static synchronized Map<String, Object> getVariableContainer() {
        return variableContainer;
    }

    public static synchronized Object getVariableValue(String name) {
        if (variableContainer == null || name == null) {
            return null;
        }
        return variableContainer.get(name.toLowerCase(Locale.US));
    }

    /**
     * Variable names match in any case, as SetVariable does. A null value forgets the variable.
     */
    public static synchronized void updateVariableName(String name, String value) {
        if (name == null) {
            return;
        }
        if (variableContainer == null) {
            variableContainer = new HashMap<String, Object>();
        }
        if (value == null) {
            variableContainer.remove(name.toLowerCase(Locale.US));
        } else {
            variableContainer.put(name.toLowerCase(Locale.US), value);
        }
    }

    /**
     * Puts the values of known variables into the expression, longest names first, and evaluates
     * it. Whole results come back without a fraction ("11", not "11.0000"), as callers parse them
     * with Integer.parseInt. An expression that can't be evaluated comes back unchanged.
     */
    public static String evaluateExpression(String expression) {
        if (expression == null) {
            return null;
        }
        String substituted = expression;
        synchronized (VariableExpressionSolver.class) {
            if (variableContainer != null) {
                List<String> names = new ArrayList<String>(variableContainer.keySet());
                Collections.sort(names, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return b.length() - a.length();
                    }
                });
                for (String name : names) {
                    String value = String.valueOf(variableContainer.get(name));
                    Matcher m = Pattern.compile(Pattern.quote(name), Pattern.CASE_INSENSITIVE).matcher(substituted);
                    // A value is put in brackets so a negative one keeps its sign: 5-$a with $a = -3.
                    substituted = m.replaceAll(Matcher.quoteReplacement("(" + value + ")"));
                }
            }
        }
        try {
            ComplexEvaluator evaluator = new ComplexEvaluator(PRECISION);
            evaluator.toRpn(substituted);
            String result = evaluator.evaluate();
            if (result == null || result.length() == 0) {
                return expression;
            }
            return plainNumber(result);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Not an expression : " + expression);
            return expression;
        }
    }

    /**
     * "1,234.5000" becomes "1234.5", "11.0000" becomes "11"; a complex result is kept as it is.
     */
    private static String plainNumber(String result) {
        try {
            ParsePosition pos = new ParsePosition(0);
            Number n = NumberFormat.getInstance(Locale.US).parse(result, pos);
            if (n == null || pos.getIndex() != result.length()) {
                return result;
            }
            BigDecimal value = new BigDecimal(n.toString()).stripTrailingZeros();
            if (value.signum() == 0) {
                return "0";
            }
            return value.toPlainString();
        } catch (NumberFormatException e) {
            return result;
        }
    }
}
