package com.lanrozo.data.images;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the images document. It has no category and is neither home nor hidden.
 */
@Root(name = "Images")
public class Images implements DataObjectModel {

    /**
     * Left null when the document has no ImageLibrary entries.
     */
    @ElementList(entry = "ImageLibrary", inline = true, required = false)
    protected List<ImageLibrary> imageLibrary;
    
    
    /**
     * Gets the value of the imageLibrary property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the imageLibrary property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getImageLibrary().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ImageLibrary }
     * 
     * 
     * @return
     *     The live list representing the <CODE>imageLibrary</CODE> property.
     */
    public List<ImageLibrary> getImageLibrary() {
        // Created on first access, so callers never get null and additions are kept in this
        // object.
        if (imageLibrary == null) {
            imageLibrary = new ArrayList<ImageLibrary>();
        }
        return this.imageLibrary;
    }
    
    /**
     * Images do not belong to any category.
     */
    @Override
    public String getCategoryId() {
            return null;
    }
 
    @Override
    public String getCategoryName() {
            return null;
    }
    
    @Override
    public boolean isHome() {
            return false;
    }
 
    @Override
    public boolean isHidden() {
            return false;
    }
    

}
