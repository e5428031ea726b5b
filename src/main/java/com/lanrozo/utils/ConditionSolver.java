package com.lanrozo.utils;

import java.math.BigDecimal;

/**
 * Compares the two sides of a conditional (IF, AND, OR). Both sides already hold the current
 * values of their variables. Numbers compare by value ("10" equals "10.00"), other text by
 * string order.
 */
public class ConditionSolver {

    /**
     * @param operator one of == != &lt; &gt; &lt;= &gt;= (also = and &lt;&gt;); any other makes the condition false
     */
    public static boolean evaluateCondition(String left, String right, String operator) {
        if (operator == null) {
            return false;
        }
        String l = left == null ? "" : left.trim();
        String r = right == null ? "" : right.trim();
        int comparison;
        try {
            comparison = new BigDecimal(l).compareTo(new BigDecimal(r));
        } catch (NumberFormatException e) {
            comparison = l.compareTo(r);
        }

        String op = operator.trim();
        if (op.equals("==") || op.equals("=")) {
            return comparison == 0;
        } else if (op.equals("!=") || op.equals("<>")) {
            return comparison != 0;
        } else if (op.equals("<")) {
            return comparison < 0;
        } else if (op.equals(">")) {
            return comparison > 0;
        } else if (op.equals("<=")) {
            return comparison <= 0;
        } else if (op.equals(">=")) {
            return comparison >= 0;
        }
        return false;
    }
}
