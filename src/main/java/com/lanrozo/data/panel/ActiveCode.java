/*
 * Adds a required boolean active attribute to a Code element, while name and type are still read
 * through the constructor and passed unchanged to Code.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = ActiveCode.ACTIVE_CODE)
public class ActiveCode extends Code {

  public static final String ACTIVE_CODE = "ActiveCode";
  public static final String ACTIVE_CODE_ACTIVE = "active";

  /**
   * This attribute is required, so XML that lacks it fails to parse.
   */
  @Attribute(name = ACTIVE_CODE_ACTIVE, required = true)
  protected boolean active;

  public ActiveCode(
      @Attribute(name = CODE_NAME, required = true) String name,
      @Attribute(name = CODE_TYPE, required = true) String type) {
    super(name, type);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
