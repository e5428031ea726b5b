package com.lanrozo.data.panel;

import android.util.Log;

import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;

/**
 * The <code>LabelElement</code> abstract class is part of the controller model.
 * This class defines a common label for all labels.
 *
 */
public abstract class LabelElement extends PageElement implements HasLabel {

    private static final String LOG_TAG = ImageElement.class.getSimpleName();

    /**
     * LABEL_ELEMENT_FONT is used to label a variable as a font variable.
     */
    public static final String LABEL_ELEMENT_FONT = "font";

    /**
     * LABEL_ELEMENT_FONT_BOLD is used to label a variable as a font_bold variable.
     */
    public static final String LABEL_ELEMENT_FONT_BOLD = "fontBold";

    /**
     * LABEL_ELEMENT_FONT_SIZE is used to label a variable as a font_size variable.
     */
    public static final String LABEL_ELEMENT_FONT_SIZE = "fontSize";

    /**
     * LABEL_ELEMENT_TEXT_ALIGNMENT is used to label a variable as a text_alignment variable.
     */
    public static final String LABEL_ELEMENT_TEXT_ALIGNMENT = "textAlignment";

    /**
     * LABEL_ELEMENT_TEXT_VERTICAL_ALIGNMENT is used to label a variable as a text_vertical_alignment variable.
     */
    public static final String LABEL_ELEMENT_TEXT_VERTICAL_ALIGNMENT = "textVerticalAlignment";

    /**
     * LABEL_ELEMENT_TEXT_COLOR is used to label a variable as a text_color variable.
     */
    public static final String LABEL_ELEMENT_TEXT_COLOR = "textColor";

    /**
     * The font determines the font that the text used on a given label will use.
     */
    @Attribute(name = LABEL_ELEMENT_FONT, required = false)
    protected String font;

    /**
     * The fontBold flag determines if the label's text is bold or not.
     */
    @Attribute(name = LABEL_ELEMENT_FONT_BOLD, required = false)
    protected boolean fontBold;

    /**
     * The fontSize determines the size of the referenced text on a given label.
     */
    @Attribute(name = LABEL_ELEMENT_FONT_SIZE, required = false)
    protected int fontSize;

    /**
     * textAlignment determines the horizontal alignment of the referenced text on a given label.
     */
    @Attribute(name = LABEL_ELEMENT_TEXT_ALIGNMENT, required = false)
    protected String textAlignment;

    /**
     * textVerticalAlignment determines the vertical alignment of the referenced text on a given label.
     */
    @Attribute(name = LABEL_ELEMENT_TEXT_VERTICAL_ALIGNMENT, required = false)
    protected String textVerticalAlignment;
    /**
     * textColor is the color that the referenced text will appear in on a given label.
     */
    @Attribute(name = LABEL_ELEMENT_TEXT_COLOR, required = false)
    protected String textColor;

    /**
     * Retrieves the LabelElement's font. Required for the HasLabel interface.
     * @return The LabelElement's font.
     */
    public String getFont() {
        return font;
    }

    /**
     * Sets the LabelElement's font. Required for the HasLabel interface.
     * @param font The desired font.
     */
    public void setFont(String font) {
        this.font = font;
    }

    /**
     * Retrieves the LabelElement's bold flag. Required for the HasLabel interface.
     * @return True if text is bold.
     */
    public boolean isBold() {
        return fontBold;
    }

    /**
     * Sets the LabelElement's bold flag. Required for the HasLabel interface.
     * @param isBold True if the label's text should be bold.
     */
    public void setBold(boolean isBold) {
        this.fontBold = isBold;
    }

    /**
     * Retrieves the LabelElement's font size. Required for the HasLabel interface.
     *
     * To make the text fit better the size was slightly decreased by a factor of 0.05f.
     *
     * @return The font's size.
     */
    public int getFontSize() {
        // slightly smaller so all of the text fits
        return (int) (fontSize - (fontSize * 0.05f));
    }

    /**
     * Sets the LabelElement's font size. Required for the HasLabel interface.
     * @param fontSize The desired font size.
     */
    public void setFontSize(int fontSize) {
        // The stored size is reduced by 5% with truncation when read through getFontSize. For
        // example, 20 reads back as 19, and 10 reads back as 9.
        this.fontSize = fontSize;
    }

    /**
     * Retrieves the LabelElement's horizontal aligment type. Required for the HasLabel interface.
     * @return The horizontal alignment type string value.
     */
    public String getTextAlignment() {
        return textAlignment;
    }

    /**
     * Sets the LabelElement's horizontal aligment type. Required for the HasLabel interface.
     * @param textAlignment The desired horizontal aligment type string value.
     */
    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Retrieves the LabelElement's vertical aligment type. Required for the HasLabel interface.
     * @return The vertical alignment type string value.
     */
    public String getTextVerticalAlignment() {
        return textVerticalAlignment;
    }

    /**
     * Sets the LabelElement's vertical aligment type. Required for the HasLabel interface.
     * @param textVerticalAlignment The desired vertical aligment type string value.
     */
    public void setTextVerticalAlignment(String textVerticalAlignment) {
        this.textVerticalAlignment = textVerticalAlignment;
    }

    /**
     * Retrieves the LabelElement's text color. Required for the HasLabel interface.
     * @return The name of the intended text color.
     */
    public String getTextColor() {
        // Null reads as "white", and "purple" in any case reads as "magenta". Any other value is
        // returned as stored; the field itself is not rewritten.
        return textColor == null
                ? "white"
                : "purple".equalsIgnoreCase(textColor)
                ? "magenta"
                : textColor;
    }

    /**
     * Sets the LabelElement's text color. Required for the HasLabel interface.
     * @param textColor The name of the desired text color.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Checks to see if the LabelElement has a label.
     * @return True if a label is present.
     */
    public boolean hasLabel() {
        // Null or empty label text counts as no label. Whitespace-only text still counts as a
        // label.
        return getLabelText() != null && !"".equals(getLabelText());
    }

    /**
     * Examines the alignment string values of the label and returns the corresponding Gravity alignment values.
     * @return An int containing the composite gravity values of a LabelElement's alignments.
     */
    public int getGravity() {
        // Gravity is derived from the raw alignment strings on every call. Either string may be
        // null when its optional attribute was absent.
        return Utility.getTextGravity(textAlignment, textVerticalAlignment);
    }

    /**
     * Each variable whose value equals oldValue, ignoring case, updates the text property named by
     * the variable. This level's keys are reported before the parent class's keys.
     */
    @Override
    public List<String> setVariable(String oldValue, String newValue) {
        List<String> changed = new ArrayList<>();

        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String key = variable.getName();

            if (variable.getValue().equalsIgnoreCase(oldValue)) {
                // Only Integer.parseInt can throw here. A non-numeric font size is logged and
                // skipped, its key is not reported, and the loop goes on with the next variable.
                try {
                    if (LABEL_ELEMENT_FONT.equals(key)) {
                        this.setFont(newValue);
                        changed.add(key);
                    } else if (LABEL_ELEMENT_FONT_BOLD.equals(key)) {
                        // parseBoolean never throws. Any text other than "true", in any case,
                        // clears bold.
                        this.setBold(Boolean.parseBoolean(newValue));
                        changed.add(key);
                    } else if (LABEL_ELEMENT_FONT_SIZE.equals(key)) {
                        this.setFontSize(Integer.parseInt(newValue));
                        changed.add(key);
                    } else if (LABEL_ELEMENT_TEXT_ALIGNMENT.equals(key)) {
                        this.setTextAlignment(newValue);
                        changed.add(key);
                    } else if (LABEL_ELEMENT_TEXT_VERTICAL_ALIGNMENT.equals(key)) {
                        this.setTextVerticalAlignment(newValue);
                        changed.add(key);
                    } else if (LABEL_ELEMENT_TEXT_COLOR.equals(key)) {
                        this.setTextColor(newValue);
                        changed.add(key);
                    }
                } catch (NumberFormatException e) {
                    Log.v(LOG_TAG, "Invalid label id " + newValue);
                }
            }
        }

        // Parent properties are substituted after this level's, and their keys come last in the
        // list.
        changed.addAll(super.setVariable(oldValue, newValue));

        return changed;
    }
}
