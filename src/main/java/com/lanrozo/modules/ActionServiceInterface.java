package com.lanrozo.modules;

/**
 * Implemented by modules that use ActionService, which ignores the returned value.
 */
public interface ActionServiceInterface {

    // Asks the module's container to navigate to the given option.
    public boolean navigateTo(String option);   
	
}
