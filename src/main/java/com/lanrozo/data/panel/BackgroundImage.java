/*
 * An image element that refers to an image by a required id and name and carries an optional
 * z-order. Its setVariable lets panel variables replace any of the three, then defers to the
 * parent for the rest.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * BackgroundImage element, referencing an image by id and name with an optional z-order.
 */
@Element(name = "BackgroundImage")
public class BackgroundImage extends PageElement {

  public static final String BACKGROUND_IMAGE_IMAGE_ID = "imageId";
  public static final String BACKGROUND_IMAGE_IMAGE_NAME = "imageName";
  public static final String BACKGROUND_IMAGE_ZORDER = "zorder";
  @Attribute(name = BACKGROUND_IMAGE_IMAGE_ID, required = true)
  protected Long imageId;
  @Attribute(name = BACKGROUND_IMAGE_IMAGE_NAME, required = true)
  protected String imageName;
  @Attribute(name = BACKGROUND_IMAGE_ZORDER, required = false)
  protected Integer zorder;

  /**
   * Unboxes imageId, which the XML must supply because the attribute is required.
   */
  public long getImageId() {
    return imageId;
  }

  public void setImageId(long imageId) {
    this.imageId = imageId;
  }

  public String getImageName() {
    return imageName;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  /**
   * Returns the field as it is, so unlike BaseElement.getName it can return null.
   */
  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  /**
   * An absent zorder attribute reads as 0.
   */
  public int getZorder() {
    return zorder == null ? 0 : zorder;
  }

  public void setZorder(int zorder) {
    this.zorder = zorder;
  }

  /**
   * imageId and zorder are parsed with Long.parseLong and Integer.parseInt. A value such as 2.5 or
   * an empty string therefore throws NumberFormatException, where BaseElement skips or logs a bad
   * id.
   */
  @Override
  public List<String> setVariable(final String variableName, String variableValue) {
    List<String> nameOfBoundProperties = new ArrayList<String>();
    for (Variable variable : getVariables()) {
      String name = variable.getName();
      if (variable.getValue().equalsIgnoreCase(variableName)) {
        if (name.equals(BACKGROUND_IMAGE_IMAGE_ID)) {
          setImageId(Long.parseLong(variableValue));
          nameOfBoundProperties.add(name);
        } else if (name.equals(BACKGROUND_IMAGE_IMAGE_NAME)) {
          setImageName(variableValue);
          nameOfBoundProperties.add(name);
        } else if (name.equals(BACKGROUND_IMAGE_ZORDER)) {
          setZorder(Integer.parseInt(variableValue));
          nameOfBoundProperties.add(name);
        }
      }
    }
    nameOfBoundProperties.addAll(super.setVariable(variableName, variableValue));
    return nameOfBoundProperties;
  }
}
