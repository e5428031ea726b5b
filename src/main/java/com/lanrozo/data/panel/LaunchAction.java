/*
 * Represents an executable step that launches a URL or application, described by an option string
 * and a URL scheme read from XML. getCommandInformation packs these two values into a
 * CommandInformation marked as a launch action, and the step never takes part in toggling.
 * setVariable rewrites the option or the scheme when a matching variable is found. This includes
 * splicing a new recipient or subject into an existing mailto-style scheme.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = LaunchAction.LAUNCH_ACTION)
public class LaunchAction extends BaseElement implements Executable {

    public static final String LAUNCH_ACTION = "LaunchAction";

    /**
     * Only option and urlScheme are XML attributes. Address, recipient, subject and url are used
     * only as variable keys in setVariable.
     */
    public static final String LAUNCH_ACTION_ADDRESS = "address";

    public static final String LAUNCH_ACTION_OPTION = "option";

    public static final String LAUNCH_ACTION_RECIPIENT = "recipient";

    public static final String LAUNCH_ACTION_SUBJECT = "subject";

    public static final String LAUNCH_ACTION_URL = "url";

    public static final String LAUNCH_ACTION_URL_SCHEME = "urlScheme";

    /**
     * The launch option.
     */
    @Attribute(name = LAUNCH_ACTION_OPTION, required = true)
    private String option;

    /**
     * The urlScheme is used to identify the location or application for launching.
     */
    @Attribute(name = LAUNCH_ACTION_URL_SCHEME, required = true)
    private String urlScheme;

    /**
     * Retrieves the LaunchAction's option value.
     *
     * @return The option value as a string.
     */
    public String getOption() {
        return option;
    }

    /**
     * Sets the LaunchAction's option value.
     *
     * @param option The desired option value as a string.
     */
    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Retrieves the LaunchAction's urlScheme.
     *
     * @return The urlScheme as a string.
     */
    public String getUrlScheme() {
        return urlScheme;
    }

    /**
     * Sets the LaunchAction's UrlScheme value.
     *
     * @param urlScheme The desired urlScheme as a string.
     */
    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    @Override
    public CommandInformation getCommandInformation() {
        // Builds a new CommandInformation on each call, so values changed by setVariable appear
        // the next time one is requested.
        CommandInformation info = new CommandInformation();
        info.setLaunchAction(true);
        info.setLaunchOption(getOption());
        info.setLaunchUrlScheme(getUrlScheme());

        return info;
    }

    @Override
    public boolean canToggle() {
        return false;
    }

    @Override
    public List<String> setVariable(String oldValue, String newValue) {
        List<String> changed = new ArrayList<>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String key = variable.getName();

            // Variables are applied in list order to the current urlScheme, so a recipient change
            // followed by a subject change both edit the same string.
            if (variable.getValue().equalsIgnoreCase(oldValue)) {
                if (key.equals(LaunchAction.LAUNCH_ACTION_OPTION)) {
                    setOption(newValue);
                    changed.add(key);
                } else if (key.equals(LaunchAction.LAUNCH_ACTION_ADDRESS)) {
                    String address = newValue;
                    if (!(address.startsWith("http://") || address.startsWith("https://"))) {
                        address = "http://" + address;
                    }
                    setUrlScheme(address);
                    changed.add(key);
                } else if (key.equals(LaunchAction.LAUNCH_ACTION_URL)) {
                    setUrlScheme(newValue);
                    changed.add(key);
                } else if (key.equals(LaunchAction.LAUNCH_ACTION_RECIPIENT)) {

                    // the recipient sits between ':' and '?'
                    int beginIndex = urlScheme.indexOf(':') + 1;
                    // For "mailto:a@b?subject=Hi", beginIndex is 7 and endIndex is 10, so newValue
                    // "c@d" gives "mailto:c@d?subject=Hi". If there is no '?', or the '?' comes
                    // before the ':', endIndex becomes the length and everything after the ':' is
                    // replaced.
                    int endIndex = urlScheme.indexOf('?');
                    if (endIndex < beginIndex) {
                        endIndex = urlScheme.length();
                    }

                    setUrlScheme(urlScheme.substring(0, beginIndex) + newValue + urlScheme.substring(endIndex));
                    changed.add(key);
                } else if (key.equals(LaunchAction.LAUNCH_ACTION_SUBJECT)) {

                    // the subject follows the first '='
                    int beginIndex = urlScheme.indexOf('=') + 1;
                    // In "mailto:a@b?subject=Hi" the first '=' is at index 18, so everything from
                    // index 19 on, including any later parameters, is replaced by newValue. If
                    // there is no '=', beginIndex is 0 and the whole scheme becomes newValue.
                    setUrlScheme(urlScheme.substring(0, beginIndex) + newValue);
                    changed.add(key);
                }
            }
        }

        // The superclass's substitution results are appended after the launch-specific keys.
        changed.addAll(super.setVariable(oldValue, newValue));

        return changed;
    }
}
