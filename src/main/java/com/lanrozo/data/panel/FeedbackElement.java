package com.lanrozo.data.panel;

import java.util.Collection;

/**
 * Implemented by elements that show feedback from devices.
 */
public interface FeedbackElement {

    /**
     * @return the ids of the device feedbacks this element listens to.
     */
    public Collection<Long> getDeviceFeedbacksId();

    /**
     * @return the names of the device feedbacks this element listens to.
     */
    public Collection<String> getDeviceFeedbacksNames();
}
