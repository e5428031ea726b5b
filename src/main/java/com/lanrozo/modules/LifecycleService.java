/*
 * Forwards start and stop lifecycle events to a page callback registered through
 * registerLifecycleCallback. While no callback is registered, only the most recent event is kept,
 * and it is delivered with onStart when one registers; an empty map is sent if nothing is pending.
 */
package com.lanrozo.modules;

import java.util.HashMap;
import java.util.Map;

public class LifecycleService implements JavascriptService {
    public static final String LIFECYCLE_SERVICE = "lifecycle";
    protected static final String LIFECYCLE_SERVICE_REGISTER_LIFECYCLE_CALLBACK = "registerLifecycleCallback";
    protected static final String LIFECYCLE_SERVICE_UNREGISTER_LIFECYCLE_CALLBACK = "unregisterLifecycleCallback";
    
    protected static final String LIFECYCLE_SERVICE_EVENT_TYPE_KEY = "type";
    protected static final String LIFECYCLE_SERVICE_EVENT_TYPE_STOP = "stop";
    protected static final String LIFECYCLE_SERVICE_EVENT_TYPE_START = "start";
    
    
    private static final String LOG_TAG = LifecycleService.class.getSimpleName();
    
    private boolean started = false;
    private Object storedEvent;
    /**
     * Built once in the static block and shared by every instance, with payloads {type: stop} and
     * {type: start}.
     */
    private static Map<String, String> STOP_MESSAGE = new HashMap<String, String>();
	private static Map<String, String> START_MESSAGE = new HashMap<String, String>();
    
    static
    {
    	STOP_MESSAGE.put(LIFECYCLE_SERVICE_EVENT_TYPE_KEY, LIFECYCLE_SERVICE_EVENT_TYPE_STOP);
    	START_MESSAGE.put(LIFECYCLE_SERVICE_EVENT_TYPE_KEY, LIFECYCLE_SERVICE_EVENT_TYPE_START);
    	
    	
    }
    
   
    protected ActionResponder receiveResponder;
    
	public void sendStart() {
		if (receiveResponder != null) {
			receiveResponder.onEvent(START_MESSAGE);
			storedEvent=null;
		} else {
			// Overwrites any pending stop, so only the last event survives until registration.
			storedEvent = START_MESSAGE;
		}
	}

	public void sendStop() {
		if (receiveResponder != null) {
			receiveResponder.onEvent(STOP_MESSAGE);
		    this.storedEvent = null;
		} else {
			this.storedEvent = STOP_MESSAGE;
		}
	}

	@Override
	public void processAction(String action, String params, JavascriptModule module,
			ActionResponder receiveResponder) {
		if (action.equalsIgnoreCase(LIFECYCLE_SERVICE_REGISTER_LIFECYCLE_CALLBACK)) {
            this.receiveResponder = receiveResponder;
            
            // Deliver the stored event, if any
            this.receiveResponder.onStart((storedEvent!=null)?storedEvent:new HashMap<String, String>());
            // Cleared so the same event is not replayed on a later registration.
            storedEvent = null;
                
        } else if (action.equalsIgnoreCase(LIFECYCLE_SERVICE_UNREGISTER_LIFECYCLE_CALLBACK)) {
            // Without an earlier registration receiveResponder is null here.
            if (this.receiveResponder != null) {
                this.receiveResponder.onFinish(new HashMap<String, String>());
            }
            this.receiveResponder = null;
        }
	}

	@Override
	public void destroy() {
        // Drops the responder and any pending event, so events sent after destroy are stored again
        // until a new registration.
        receiveResponder = null;
        storedEvent = null;
   }

	public String getServiceType() {
		return LIFECYCLE_SERVICE;
	}
	

}
