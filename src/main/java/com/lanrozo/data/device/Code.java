/*
 * Holds one named device code: a content string, an optional repetition count and the variables
 * kept by its base element. Variables named data or repetition write straight into those two
 * fields, and the other variables fill placeholders in a copy of the content.
 */
package com.lanrozo.data.device;

import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.data.panel.Variable;

import java.util.ArrayList;
import java.util.List;

/*
 * The element Code is under CodesType element.
 *
 */
public class Code extends BaseElement implements Cloneable {
    public final static String CODE = "Code";
    /**
     * Variable names bound to the content and repetition fields; placeholder replacement skips
     * variables with these names.
     */
    public final static String CODE_DATA = "data";
    public final static String CODE_REPETITION = "repetition";

    private String name;
    private Integer repetition;

    protected String content;

    public Code(String name, Integer repetition, String content) {
        this.name = name;
        this.repetition = repetition;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getName() {
        return name;
    }

    public Integer getRepetition() {
        return repetition;
    }

    public void setRepetition(Integer repetition) {
        this.repetition = repetition;
    }

    /**
     * Returns a filled copy and leaves content unchanged. Each variable with a default replaces
     * every literal occurrence of its value, in list order, so content "VOL {v}" with a variable
     * of value "{v}" and default "12" yields "VOL 12".
     */
    public String replaceContentVariableWithValue(List<Variable> variables) {
        String value = content;
        for (Variable variable : variables) {
            String varName = variable.getName();
            String varFullValue = variable.getValue();
            String defaultValue = variable.getDefaultValue();
            if (defaultValue != null && !varName.equals(CODE_DATA)
                    && !varName.equals(CODE_REPETITION)) {
                value = value.replace(varFullValue, defaultValue);
            }
        }
        return value;
    }

    @Override
    public Code clone() {
        String nameClone = name == null ? null : new String(name);
        String contentClone = content == null ? null : new String(content);
        Integer repetitionClone = repetition == null ? null : Integer.valueOf(repetition);

        Code clonedCode = new Code(nameClone, repetitionClone, contentClone);
        for (Variable variable : getVariables()) {
            clonedCode.addVariable(variable.clone());
        }
        return clonedCode;
    }

    @Override
    public List<String> setVariable(String varFullPath, String value) {
        List<String> modifiedFields = new ArrayList<>();
        for (Variable variable : getVariables()) {
            String varName = variable.getName();
            String varFullValue = variable.getValue();
            // Paths match case-insensitively; a repetition value that is not an integer makes
            // parseInt throw NumberFormatException before the base element is reached.
            if (varFullValue.equalsIgnoreCase(varFullPath)) {
                if (varName.equals(CODE_DATA)) {
                    setContent(value);
                    modifiedFields.add(varName);
                } else if (varName.equals(CODE_REPETITION)) {
                    setRepetition(Integer.parseInt(value));
                    modifiedFields.add(varName);
                }
            }
        }
        // The base element's changed field names are appended after this class's own.
        modifiedFields.addAll(super.setVariable(varFullPath, value));
        return modifiedFields;
    }
}
