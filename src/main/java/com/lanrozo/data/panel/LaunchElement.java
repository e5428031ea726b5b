package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * An image element that launches a URL. Recipient and subject together form a mailto scheme, while
 * url stands alone. urlScheme is required, because its annotation keeps the default required flag.
 */
@Element(name = LaunchElement.LAUNCH_ELEMENT)
public class LaunchElement extends ImageElement {

    public static final String LAUNCH_ELEMENT = "LaunchElement";

    public static final String LUNCH_ELEMENT_RECIPIENT = "recipient";

    public static final String LUNCH_ELEMENT_SUBJECT = "subject";

    public static final String LUNCH_ELEMENT_URL = "url";

    public static final String LUNCH_ELEMENT_URL_SCHEME = "urlScheme";

    /**
     * The recipient specifies who the email is addressed to.
     */
    @Attribute(name = LaunchElement.LUNCH_ELEMENT_RECIPIENT, required = false)
    private String recipient;

    /**
     * The subject specifies the subject of the email.
     */
    @Attribute(name = LaunchElement.LUNCH_ELEMENT_SUBJECT, required = false)
    private String subject;

    /**
     * The url is used to identify the link location or application for launching.
     */
    @Attribute(name = LaunchElement.LUNCH_ELEMENT_URL, required = false)
    private String url;

    /**
     * The urlScheme is used to identify the location or application for launching.
     */
    @Attribute(name = LaunchElement.LUNCH_ELEMENT_URL_SCHEME)
    private String urlScheme;

    /**
     * Retrieves the LaunchElement's urlScheme value.
     *
     * @return The urlScheme.
     */
    public String getUrlScheme() {
        return urlScheme;
    }

    /**
     * Sets the LaunchElement's urlScheme.
     *
     * @param urlScheme The desired urlScheme value.
     */
    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    /**
     * Retrieves the LaunchElement's url value.
     *
     * @return The url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the LaunchElement's url.
     *
     * @param url The desired url value.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Rebuilds the object's mailto URL scheme from the current recipient and subject.
     */
    public void updateUrlScheme() {
        //mailto:recipient?subject=subject

        String urlScheme = "mailto:";

        // Null parts are left out. Recipient "r" with no subject gives "mailto:r", and subject "s"
        // with no recipient gives "mailto:?subject=s". Any scheme set earlier from url is
        // overwritten.
        if (getRecipient() != null) {
            urlScheme += getRecipient();
        }

        if (getSubject() != null) {
            urlScheme += "?subject=" + getSubject();
        }

        setUrlScheme(urlScheme);
    }

    /**
     * Retrieves the LaunchElement's subject.
     *
     * @return The element's subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the LaunchElement's subject.
     *
     * @param subject The desired subject.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Retrieves the LaunchElement's recipient.
     *
     * @return The element's recipient.
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * Sets the LaunchElement's recipient.
     *
     * @param recipient The desired recipient.
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    @Override
    public List<String> setVariable(String oldValue, String newValue) {
        List<String> changed = new ArrayList<>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String key = variable.getName();

            if (variable.getValue().equalsIgnoreCase(oldValue)) {
                if (key.equals(LaunchElement.LUNCH_ELEMENT_URL_SCHEME)) {
                    setUrlScheme(newValue);
                    changed.add(key);
                } else if (key.equals(LaunchElement.LUNCH_ELEMENT_URL)) {
                    // A url value replaces both url and urlScheme, so the launch target follows
                    // the new link.
                    setUrl(newValue);
                    setUrlScheme(newValue);
                    changed.add(key);
                } else if (key.equals(LaunchElement.LUNCH_ELEMENT_SUBJECT)) {
                    setSubject(newValue);
                    changed.add(key);

                    // Subject and recipient rebuild the mailto scheme from both stored parts. This
                    // replaces any scheme set earlier from url or urlScheme.
                    updateUrlScheme();
                } else if (key.equals(LaunchElement.LUNCH_ELEMENT_RECIPIENT)) {
                    setRecipient(newValue);
                    changed.add(key);

                    updateUrlScheme();
                }
            }
        }

        // Image properties are substituted after the launch properties, and their keys come last.
        changed.addAll(super.setVariable(oldValue, newValue));

        return changed;
    }
}
