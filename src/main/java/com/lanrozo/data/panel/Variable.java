package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Binds a property of the enclosing element (the name) to a variable reference (the text), e.g.
 * &lt;Variable name="text"&gt;$state&lt;/Variable&gt;. On a device the default attribute holds the
 * variable's current value.
 */
@Root(name = BaseElement.BASE_ELEMENT_VARIABLE)
public class Variable implements Cloneable {

    @Attribute(name = BaseElement.BASE_ELEMENT_NAME)
    protected String name;

    @Attribute(name = BaseElement.BASE_ELEMENT_DEFAULT, required = false)
    protected String defaultValue;

    @Text(required = false)
    protected String value;

    public Variable() {
    }

    public Variable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Variable clone() {
        Variable clonedVariable = new Variable(name, value);
        clonedVariable.setDefaultValue(defaultValue);
        return clonedVariable;
    }
}
