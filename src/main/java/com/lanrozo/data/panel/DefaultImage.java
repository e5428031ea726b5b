package com.lanrozo.data.panel;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "DefaultImage")
public class DefaultImage extends BaseElement {
    public static final String DEFAULT_IMAGE = "DefaultImage";
    public static final String DEFAULT_IMAGE_ID = "imageId";
    public static final String DEFAULT_IMAGE_NAME = "imageName";

    /**
     * Log tag for this class
     */
    private static final String LOG_TAG = DefaultImage.class.getSimpleName();

    @Attribute(name = DEFAULT_IMAGE_ID, required = true)
    protected Long imageId;

    @Attribute(name = DEFAULT_IMAGE_NAME, required = false)
    protected String imageName;

    /**
     * Gets the value of the imageId property.
     *
     * @return possible object is {@link Long }
     */
    public Long getImageId() {
        // A missing id reads as 0, so callers never see null.
        return imageId != null ? imageId : Long.valueOf(0);
    }

    /**
     * Sets the value of the imageId property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setImageId(Long value) {
        this.imageId = value;
    }

    /**
     * Gets the value of the imageName property.
     *
     * @return possible object is {@link String }
     */
    public String getImageName() {
        return imageName;
    }

    /**
     * Sets the value of the imageName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setImageName(String value) {
        this.imageName = value;
    }

    @Override
    public List<String> setVariable(String findVal, String replaceWithVal) {
        List<String> usedVars = new ArrayList<String>();

        List<Variable> variables = getVariables();
        for (Variable variable : variables) {
            String attrName = variable.getName();
            String attrValue = variable.getValue();
            // The placeholder is matched against findVal ignoring case.
            if (attrValue.equalsIgnoreCase(findVal)) {
                if (attrName.equals(DEFAULT_IMAGE_ID)) {
                    // A null or empty replacement leaves the id unchanged and is not reported as
                    // used.
                    if (replaceWithVal != null && !replaceWithVal.equals("")) {
                        try {
                            // BigDecimal accepts decimal and exponent forms, and longValue drops
                            // any fraction, so "12.9" gives 12. Non-numeric text is only logged,
                            // and the id keeps its old value.
                            BigDecimal bd = new BigDecimal(replaceWithVal.trim());
                            long longValue = bd.longValue();
                            setImageId(longValue);
                            usedVars.add(attrName);
                        } catch (NumberFormatException e) {
                            Log.v(LOG_TAG, "Invalid image id " + replaceWithVal);
                        }
                    }

                } else if (attrName.equals(DEFAULT_IMAGE_NAME)) {
                    // The name is replaced even with null or an empty string.
                    setImageName(replaceWithVal);
                    usedVars.add(attrName);
                }
            }
        }

        usedVars.addAll(super.setVariable(findVal, replaceWithVal));
        return usedVars;
    }

}
