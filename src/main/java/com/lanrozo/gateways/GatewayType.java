/*
 * Holds one named group of gateways for Simple XML: the constructor takes the name and fixed
 * attributes and the inline Gateway elements when reading, and the annotated getters give the same
 * values back when writing.
 */
package com.lanrozo.gateways;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "GatewayType")
public class GatewayType
{
    protected String name;
    protected boolean fixed;
    protected List<Gateway> gateways = new ArrayList<Gateway>();

    /**
     * The empty setting gives false for fixed when that attribute is absent.
     */
    public GatewayType(@Attribute(name = "name", required = true)
	String name,
	    @Attribute(name = "fixed", required = false, empty = "false")
		boolean fixed,
	    @ElementList(inline = true, required = false, entry = "Gateway")
	    List<Gateway> gateways)
    {
	this.name = name;
	this.fixed = fixed;
	
	// Without any Gateway elements the list can arrive as null, so the empty ArrayList is kept and
	// getGateways can be iterated without a null check.
	if (gateways != null)
	{
	    this.gateways = gateways;
	}
    }
    
    @ElementList(inline = true, required = false, entry = "Gateway")
    public List<Gateway> getGateways() 
    {
	return gateways;
    }

    @Attribute(name = "fixed", required = false)
    public boolean getFixed()
    {
	return fixed;
    }
	
    public void setFixed(boolean fixed)
    {
	this.fixed = fixed;
    }
    
    @Attribute(name = "name", required = true)
    public String getName()
    {
	return name;
    }
    
    public void setName(String name)
    {
	this.name = name;
    }
}
