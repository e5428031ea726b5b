package com.lanrozo.data.globalmacros;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.BaseElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = GlobalMacros.GLOBAL_MACROS)
public class GlobalMacros extends BaseElement {
	
	public static final String GLOBAL_MACROS = "GlobalMacros";
	public static final String GLOBAL_MACROS_XML_FILENAME = "globalmacros.xml";
	/**
	 * Tag for the log line written when loading fails.
	 */
	public static final String LOG_TAG = GlobalMacros.class.getSimpleName();
	
    @ElementList(entry = "GlobalMacro", inline = true, required = false)
    protected List<GlobalMacro> globalMacro;
	
    /**
     * Gets the value of the globalMacro property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the globalMacro property.
     * 
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGlobalMacroList().add(newItem);
     * </pre>
     * 
     * 
     * Objects of the following type(s) are allowed in the list
     * {@link GlobalMacro }
     * 
     * 
     * @return
     *     The live list representing the <CODE>globalMacro</CODE> property.
     */
    public List<GlobalMacro> getGlobalMacroList() {
        // The list is left null when the XML has no GlobalMacro entries. Creating it here means
        // callers never get null and can add to it.
        if (globalMacro == null) {
            globalMacro = new ArrayList<GlobalMacro>();
        }
        return this.globalMacro;
    }

    /**
     * Returns the first macro with this id, or null when none matches.
     */
    public GlobalMacro getGlobalMacro(Long id) {
		for(GlobalMacro m : getGlobalMacroList())
			if (m.getId().equals(id))
				return m;
		return null;    	
    }
    
	/**
	 * The name match is exact and case-sensitive. When nothing matches, Long.MAX_VALUE is returned
	 * instead of null, so callers must compare against it.
	 */
	public Long getIdForGlobalMacroName(String macroName) {
		for (GlobalMacro m : getGlobalMacroList()) {
			if (m.getName().equals(macroName)) {
				return m.getId();
			}
		}
		return Long.MAX_VALUE;
	}
    
    /**
     * Returns null when loading fails for any reason. The exception is only logged at verbose
     * level.
     */
    public static GlobalMacros load() {
    	GlobalMacros gms = null;
       	try {
        	gms = 
        		(GlobalMacros) GlobalApplication.dataManager.getDataObjectModelById(null, GlobalMacros.class, GlobalMacros.GLOBAL_MACROS_XML_FILENAME);
		} catch (Exception e) {
			Log.v(LOG_TAG, "Unable to load global macros");
		}
    	return gms; 
    }

}
