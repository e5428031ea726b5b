/*
 * Adds image handling to a label element: a default image, one or more pressed images, one or more
 * selected images, tag lists that place elements into groups, and the label text. Each image slot
 * can come either from a nested element (list) or from a plain attribute, and the getters prefer
 * the nested form. Pressed and selected images are picked by an index that the getters wrap back
 * to 0 when it runs past the list, and that the update methods advance one step at a time.
 * Variable substitution can replace the label text and the three image ids.
 */
package com.lanrozo.data.panel;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public abstract class ImageElement extends LabelElement 
{
    //Element for default state image
    public static final String IMAGE_ELEMENT_IMAGE_ID_DEFAULT = "imageId_Default";
    public static final String IMAGE_ELEMENT_IMAGE_ID_DEFAULT_ATTR = "imageId";
    public static final String IMAGE_ELEMENT_IMAGE_NAME_DEFAULT_ATTR = "imageName";

    //Element for pressed state image
    public static final String IMAGE_ELEMENT_IMAGE_ID_PRESSED = "imageId_Pressed";
    public static final String IMAGE_ELEMENT_IMAGE_ID_PRESSED_ATTR = "pressedImageId";
    public static final String IMAGE_ELEMENT_IMAGE_NAME_PRESSED_ATTR = "pressedImageName";

    // Element for selection state image
    public static final String IMAGE_ELEMENT_IMAGE_ID_SELECTED = "imageId_Selected";
    public static final String IMAGE_ELEMENT_IMAGE_ID_SELECTED_ATTR = "selectedImageId";
    public static final String IMAGE_ELEMENT_IMAGE_NAME_SELECTED_ATTR = "selectedImageName";

    public static final String IMAGE_ELEMENT_TEXT = "text";
    
    
    public static final String IMAGE_ELEMENT_DEFAULT_IMAGE = "DefaultImage";
    public static final String IMAGE_ELEMENT_PRESSED_IMAGE = "PressedImage";
    public static final String IMAGE_ELEMENT_SELECTED_IMAGE = "SelectedImage";
    public static final String IMAGE_ELEMENT_SELECTED_TAG = "SelectTag";
    public static final String IMAGE_ELEMENT_SELECTED_TAG_ATTR = "selectedTag";
    public static final String IMAGE_ELEMENT_DESELECTED_TAG = "DeselectTag";
    public static final String IMAGE_ELEMENT_DESELECTED_TAG_ATTR = "deselectedTag";

    private static final String LOG_TAG = ImageElement.class.getSimpleName();

    /**
     * Attribute form of the default image id; getImageId uses it only when there is no
     * DefaultImage element.
     */
    @Attribute(name = IMAGE_ELEMENT_IMAGE_ID_DEFAULT_ATTR, required = false)
    protected Long imageId;
    @Element(name = IMAGE_ELEMENT_DEFAULT_IMAGE, required = false)
    protected DefaultImage defaultImage;

    @Attribute(name = IMAGE_ELEMENT_IMAGE_NAME_DEFAULT_ATTR, required = false)
    protected String imageName;

    @Attribute(name = IMAGE_ELEMENT_IMAGE_ID_PRESSED_ATTR, required = false)
    protected Long pressedImageId;
    /**
     * Several pressed images can be listed; pressedImageIndex chooses which one is current.
     */
    @ElementList(entry = IMAGE_ELEMENT_PRESSED_IMAGE, inline = true, required = false)
    protected List<PressedImage> pressedImages;

    @Attribute(name = IMAGE_ELEMENT_IMAGE_NAME_PRESSED_ATTR, required = false)
    protected String pressedImageName;

    @Attribute(name = IMAGE_ELEMENT_IMAGE_ID_SELECTED_ATTR, required = false)
    protected Long selectedImageId;
    /**
     * Several selected images can be listed; selectedImageIndex chooses which one is current.
     */
    @ElementList(entry = IMAGE_ELEMENT_SELECTED_IMAGE, inline = true, required = false)
    protected List<SelectedImage> selectedImages;

    @Attribute(name = IMAGE_ELEMENT_IMAGE_NAME_SELECTED_ATTR, required = false)
    protected String selectedImageName;

    @Attribute(name = IMAGE_ELEMENT_TEXT, required = false)
    protected String text;
    /**
     * The element form of the selected tag takes priority over the selectedTag attribute in
     * getSelectedTag; the deselected tag pair below works the same way.
     */
    @Element(name = IMAGE_ELEMENT_SELECTED_TAG, required = false)
    protected String selectedTag;
 
    @Attribute(name = IMAGE_ELEMENT_SELECTED_TAG_ATTR, required = false)
    protected String selectedTagAttr;    

    @Element(name = IMAGE_ELEMENT_DESELECTED_TAG, required = false)
    protected String deselectedTag;

    @Attribute(name = IMAGE_ELEMENT_DESELECTED_TAG_ATTR, required = false)
    protected String deselectedTagAttr;   
    
    /**
     * Not read from XML; it starts as "Default" and is changed only through setCurrentImageState.
     */
    protected String currentImageState = "Default";
    protected int pressedImageIndex = 0;
    /**
     * Starts at -1 so that no selected image has been stepped to yet; the first
     * updateNextSelectedImageIndex call moves it to 0, and the getters read image 0 while it is
     * still -1.
     */
    protected int selectedImageIndex = -1;
    

    /**
     * Returns the DefaultImage element's id when present, otherwise the attribute id, and 0 when
     * the attribute is absent.
     */
    public Long getImageId()
    {
      return getDefaultImage() != null ? getDefaultImage().getImageId() : (imageId == null || imageId.equals("")) ? 0L : imageId;
    }
    
    /**
     * Gives an empty list when the id is 0 or Long.MAX_VALUE, otherwise a list with that one id.
     */
    public ArrayList<Long> getImageIds() {
      ArrayList<Long> imageIds = new ArrayList<Long>();
      if ((getImageId().longValue() != 0L) && (getImageId().longValue() != Long.MAX_VALUE)) {
         imageIds.add(getImageId());
      }
      return imageIds;
    }

    /**
     * With no DefaultImage element, the attribute id is only overwritten when it already has a
     * value, so an element that never had the attribute keeps reporting 0.
     */
    public void setImageId(Long imageId)
    {
       if(getDefaultImage() != null) {
    	  getDefaultImage().setImageId(imageId);    	  
       }
       else if (this.imageId != null)
          this.imageId = imageId;
    }

    public String getImageName()
    {
  	  return getDefaultImage() != null ? getDefaultImage().getImageName() :  (imageName != null ? imageName : "");
    }

    /**
     * The null check is on the argument, so passing null leaves the stored attribute name as it
     * was.
     */
    public void setImageName(String imageName)
    {
    	if(getDefaultImage() != null) {
       	  getDefaultImage().setImageName(imageName);    	  
        }else if (imageName != null)
            this.imageName = imageName;
    }

    /**
     * Has a side effect: an index at or past the end of the list is reset to 0; for example, with
     * 2 pressed images and index 5 this returns the first image's id and leaves the index at 0.
     */
    public Long getPressedImageId()
    {
       if(getPressedImages().size() > 0)
       {
          if(pressedImageIndex >= getPressedImages().size())
             pressedImageIndex = 0;

          if(getPressedImages().size() > pressedImageIndex)
             return getPressedImages().get(pressedImageIndex).getImageId();
       }
       else if(pressedImageId != null)
       {
          // The attribute id Long.MAX_VALUE is treated like no id and gives 0.
          if(!pressedImageId.equals("") && pressedImageId.longValue() != Long.MAX_VALUE)
               return pressedImageId;
       }

       return 0L;
    }
    
    /**
     * Lists every pressed image id from the nested elements, or else the single attribute id
     * unless it is Long.MAX_VALUE.
     */
    public ArrayList<Long> getPressedImageIds()
    {
      ArrayList<Long> imageIds = new ArrayList<Long>();
      if (getPressedImages().size() > 0)
      {
        for(PressedImage pressed : getPressedImages())
        {
          imageIds.add(pressed.getImageId());
        }
      }
      else if(pressedImageId != null)
      {
          if(!pressedImageId.equals("") && pressedImageId.longValue() != Long.MAX_VALUE)
            imageIds.add(pressedImageId);
      }
      return imageIds;
    }

    /**
     * With nested pressed images, every one of them gets the same id; otherwise the attribute is
     * only changed when it already had a value.
     */
    public void setPressedImageId(long imageId)
    {
       if (getPressedImages().size() > 0)
       {
          for(PressedImage pressed : getPressedImages())
             pressed.setImageId(imageId);
       }
       else if (pressedImageId != null)
          this.pressedImageId = imageId;
    }

    public String getPressedImageName()
    {
       if (getPressedImages().size() > 0)
       {
          if (pressedImageIndex >= getPressedImages().size())
             pressedImageIndex = 0;

          if (getPressedImages().size() > pressedImageIndex)
             return getPressedImages().get(pressedImageIndex).getImageName();
       }
       else if (pressedImageName != null)
          return pressedImageName;

       return "";
    }

    /**
     * Math.max keeps the initial -1 index from reaching List.get, so with three selected images
     * and index -1 this returns image 0 and leaves the index at -1.
     */
    public Long getSelectedImageId()
    {
       if (getSelectedImages().size() > 0)
       {
          if(selectedImageIndex >= getSelectedImages().size())
             selectedImageIndex = 0;

          if(getSelectedImages().size() > selectedImageIndex)
             return getSelectedImages().get(Math.max(selectedImageIndex, 0)).getImageId();
       }
       else if (selectedImageId != null)
       {
          if(!selectedImageId.equals("") && selectedImageId.longValue() != Long.MAX_VALUE)
               return selectedImageId;
       }

       return 0L;
    }
    
    public ArrayList<Long> getSelectedImageIds()
    {
      ArrayList<Long> selectedImageIds = new ArrayList<Long>();
      
      if (getSelectedImages().size() > 0)
      {
        for(SelectedImage selected : getSelectedImages())
        {
          selectedImageIds.add(selected.getImageId());
        }
      }
      else if (selectedImageId != null)
      {
        if(!selectedImageId.equals("") && selectedImageId.longValue() != Long.MAX_VALUE)
          selectedImageIds.add(selectedImageId);
      }
      return selectedImageIds;
    }

    /**
     * Like setPressedImageId: every nested selected image gets the id, or an existing attribute id
     * is overwritten.
     */
    public void setSelectedImageId(long imageId)
    {
       if (getSelectedImages().size() > 0)
       {
          for(SelectedImage selected : getSelectedImages())
             selected.setImageId(imageId);
       }
       else if (selectedImageId != null)
          this.selectedImageId = imageId;
    }


    public String getSelectedImageName()
    {
       if(getSelectedImages().size() > 0)
       {
          if(selectedImageIndex >= getSelectedImages().size())
             selectedImageIndex = 0;

          if(getSelectedImages().size() > selectedImageIndex)
             return getSelectedImages().get(Math.max(selectedImageIndex, 0)).getImageName();
       }
       else if (selectedImageName != null)
          return selectedImageName;

       return "";
    }

    public int getPressedImageIndex()
    {
       return pressedImageIndex;
    }

    public int getSelectedImageIndex()
    {
       return selectedImageIndex;
    }

    /**
     * Stores the new index only when the current index is below the list size; the new value
     * itself is not range-checked here, and the getters wrap an index past the end back to 0.
     */
    public void setPressedImageIndex(int pressedImageIndex)
    {
       if(this.pressedImageIndex < getPressedImages().size())
          this.pressedImageIndex = pressedImageIndex;
    }

    public void setSelectedImageIndex(int selectedImageIndex)
    {
       if(this.selectedImageIndex < getSelectedImages().size())
          this.selectedImageIndex = selectedImageIndex;
    }

    /**
     * Steps to the next pressed image and wraps; with 3 images, index 2 becomes 3 and then 0, and
     * with none it always ends at 0.
     */
    public void updateNextPressedImageIndex()
    {
       pressedImageIndex++;
       if (pressedImageIndex >= getPressedImages().size())
          pressedImageIndex = 0;
    }

    /**
     * Same cycle for selected images; from the initial -1 the first call gives 0.
     */
    public void updateNextSelectedImageIndex()
    {
       selectedImageIndex++;
       if (selectedImageIndex >= getSelectedImages().size())
          selectedImageIndex = 0;
    }

    /**
     * Returns the element form first, then the attribute form, then "" when neither is set.
     */
    public String getSelectedTag()
    {
       return selectedTag == null ? 
               (selectedTagAttr == null ? "" : selectedTagAttr) : selectedTag;
    }

    public void setSelectedTag(String selectedTag)
    {
       this.selectedTag = selectedTag;
    }

    public String getDeselectedTag()
    {
       return deselectedTag == null ?
             (deselectedTagAttr == null ? "" : deselectedTagAttr) : deselectedTag;
    }

    public void setDeselectedTag(String deselectedTag)
    {
       this.deselectedTag = deselectedTag;
    }

    public String getCurrentImageState()
    {
       return currentImageState;
    }

    public void setCurrentImageState(String currentImageState)
    {
       this.currentImageState = currentImageState;
    }

    public DefaultImage getDefaultImage()
    {
    	return defaultImage;
    }
    public List<PressedImage> getPressedImages()
    {
       if (pressedImages == null)
          pressedImages = new ArrayList<PressedImage>();
       return pressedImages;
    }

    public List<SelectedImage> getSelectedImages()
    {
       if(selectedImages == null)
          selectedImages = new ArrayList<SelectedImage>();
       return selectedImages;
    }



    @Override
    public String getLabelText()
    {
       return text;
    }

    public void setLabelText(String text)
    {
       this.text = text;
    }

    /**
     * Two elements are in the same group when their tag lists for groupName share at least one
     * tag, or, for any group name other than "Selected", when both have no tags at all; for
     * example, deselected tags "a, b" and "b" share "b".
     */
    public boolean sharesSameTagGroups(ImageElement other, String groupName)
    {
		List<String> firstTags = getImageElementTags(this, groupName);
		List<String> secondTags = getImageElementTags(other, groupName);

	    // two untagged elements only count as a group outside the selected state
	    boolean firstIsBlankAndSecondIsBlank = "Selected".equals(groupName) ?
	      false :
	      firstTags.size() == 0 && secondTags.size() == 0;

        // Copies the first list before retainAll so that neither element's tag list is modified.
        List<String> sharedTags = new ArrayList<String>(firstTags);
        sharedTags.retainAll(secondTags);

        boolean firstAndSecondSharingTags = sharedTags.size() > 0;

        return firstIsBlankAndSecondIsBlank || firstAndSecondSharingTags;
    }

    /**
     * "Default" reads the deselected tags and "Selected" the selected tags; any other group name
     * gives an empty list.
     */
    private List<String> getImageElementTags(ImageElement h, String groupName)
    {
        List<String> tagStrings = new ArrayList<String>();
    	if ("Default".equals(groupName)) {
    		tagStrings = Arrays.asList(h.getDeselectedTag().split(","));
    	} else if ("Selected".equals(groupName)) {
    		tagStrings = Arrays.asList(h.getSelectedTag().split(","));
    	}

        List<String> tags = new ArrayList<String>();
        // An empty tag string splits to one empty piece, which the length check drops, so an
        // untagged element yields an empty list.
        for(String tagString : tagStrings)
            if (tagString.length() > 0)
                tags.add(tagString.trim());

         return tags;
    }
    
    /**
     * Replaces the label text with any value, but changes an image id only when the value parses
     * as a number; the ids are matched by the imageId_Default, imageId_Pressed and
     * imageId_Selected names, not by the XML attribute names.
     */
    @Override
    public List<String> setVariable(String var,String value) {    	
    	List<String> listVar = new ArrayList<String>(); 
    	for(Variable variable: getVariables()) {
    		
    		String name = variable.getName();
    		String originalValue = variable.getValue();
    		if (originalValue.equalsIgnoreCase(var)) {    		 	
    			// set the value
    			if (IMAGE_ELEMENT_TEXT.equals(name)) {
    				setLabelText(value);
    				listVar.add(name);
    			} else {
	    			if (value != null && !value.equals("")) {
	    				try {
	    					// BigDecimal accepts decimals, and longValue drops the fraction, so
	    					// "12.7" sets id 12.
	    					BigDecimal num = new BigDecimal(value.trim());    					
			    			if (IMAGE_ELEMENT_IMAGE_ID_DEFAULT.equals(name)) {
			    				setImageId(num.longValue());
			    				listVar.add(name);
			    			} else if (IMAGE_ELEMENT_IMAGE_ID_PRESSED.equals(name)) {
			    				setPressedImageId(num.longValue());
			    				listVar.add(name);
			    			} else if (IMAGE_ELEMENT_IMAGE_ID_SELECTED.equals(name)) {
			    				setSelectedImageId(num.longValue());
			    				listVar.add(name);
			    			}   
	    				} catch (NumberFormatException e){
	    					Log.v(LOG_TAG,
	    							"Invalid image id " + value);
	    				}
	    			}
    			}
    		}
        }
    	// The inherited handling runs after this element's own attributes have been updated.
    	listVar.addAll(super.setVariable(var,value));
        return listVar;
    }
}
