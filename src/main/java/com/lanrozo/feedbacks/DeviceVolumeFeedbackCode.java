/*
 * Turns a matched feedback span into a number, a display text and a seekbar percentage for a
 * volume-style control, then hands them to the UI status handler. processTokenizedFeedbackValue
 * asks the DeviceVolumeFeedbackValue to pick a span from the tokens and passes it to
 * prepareMessageForUI. That method decodes the span as ASCII or binary hex, applies an optional
 * formula in x, scales the value between min and max, formats it by units, stores it as a variable
 * and builds a Message. While active the message is sent at once and a copy is kept in
 * mostRecentMessage. While inactive it is only stored, and activate replays it.
 */
package com.lanrozo.feedbacks;

import android.os.Message;
import android.util.Log;

import com.galvitor.complex.ComplexEvaluator;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;

@Element(name = "DeviceVolumeFeedbackCode")
class DeviceVolumeFeedbackCode extends DeviceFeedbackCode {
    private static final String LOG_TAG = "VOL_FEEDBACK_CODE";

    @Element(name = "DeviceVolumeFeedbackValue", required = false)
    private DeviceVolumeFeedbackValue volumeFeedbackValue;

    public DeviceVolumeFeedbackValue getDeviceVolumeFeedbackValue() {
        return volumeFeedbackValue;
    }

    public void setDeviceVolumeFeedbackValue(DeviceVolumeFeedbackValue deviceVolumeFeedbackValue) {
        this.volumeFeedbackValue = deviceVolumeFeedbackValue;
    }

    @Override
    public void activate() {
        active = true;
        // Replaying the stored message lets the UI show the latest value on activation instead of
        // waiting for the next feedback to arrive.
        if (mostRecentMessage != null)
            StartApplicationLaunch.updateStatusHandler.updateVolumeFeedback(mostRecentMessage);
    }

    @Override
    protected void processTokenizedFeedbackValue(long feedbackId, String[] tokens, String varName) {
        // The value object chooses the relevant hex span from the tokens. A null or empty result
        // is ignored in prepareMessageForUI.
        String spannedFeedbackStringValue = volumeFeedbackValue.getSpannedValue(tokens);
        prepareMessageForUI(feedbackId, spannedFeedbackStringValue, varName);
    }

    @Override
    protected void prepareMessageForUI(long feedbackId,
                                       String spannedFeedbackStringValue, String varName) {

        // With no span nothing is updated, and mostRecentMessage keeps its previous message.
        if (spannedFeedbackStringValue == null
                || spannedFeedbackStringValue.equals(""))
            return;
        // If the format is neither ascii nor binary, or the ascii notation is neither decimal nor
        // hexadecimal, the value stays 0.0 and is still shown.
        double feedbackValue = 0.0;
        try {
            if (volumeFeedbackValue.getFormat().equalsIgnoreCase("ascii")) {
                // In ascii format the span holds hex text for bytes that are themselves
                // characters, so for example "3435" decodes to the string "45".
                String matchedValue = new String(
                        Utility.convertHexStringToByteArray(spannedFeedbackStringValue), "UTF-8");
                // Decimal notation parses the characters as a number, while hexadecimal notation
                // parses them in base 16, so "1F" becomes 31.0.
                if (volumeFeedbackValue.getNotation().equalsIgnoreCase("decimal")) {
                    // A non-negative radix position inserts a decimal point at that index, clamped
                    // to the string length, so "455" with position 2 becomes "45.5". A negative
                    // position leaves the text unchanged.
                    matchedValue = volumeFeedbackValue.getRadixPosition() >= 0 ? new StringBuffer(matchedValue).insert(Math.min(matchedValue.length(), volumeFeedbackValue.getRadixPosition()), ".").toString() : matchedValue;
                    feedbackValue = Double.valueOf(matchedValue);
                } else if (volumeFeedbackValue.getNotation().equalsIgnoreCase("hexadecimal"))
                    feedbackValue = Integer.valueOf(Integer.parseInt(matchedValue, 16)).doubleValue();
            } else if (volumeFeedbackValue.getFormat().equalsIgnoreCase("binary")) {
                // Binary format strips every 'x' and parses the rest as one base-16 integer, so
                // "0x1E" becomes "01E", which is 30. A value too large for an int throws
                // NumberFormatException.
                String matchedValue = spannedFeedbackStringValue.replace("x", "");
                feedbackValue = Integer.valueOf(Integer.parseInt(matchedValue, 16)).doubleValue();
            }


            // The formula is applied only when it mentions x. After lowercasing, every 'x' is
            // replaced by the decoded number, so "X/2" with 40.0 becomes "40.0/2" before
            // evaluation.
            if (volumeFeedbackValue.getFormula().length() > 0 &&
                    (volumeFeedbackValue.getFormula().contains("x") ||
                            volumeFeedbackValue.getFormula().contains("X"))) {
                String formula = volumeFeedbackValue.getFormula().toLowerCase(Locale.getDefault());
                ComplexEvaluator evaluator = new ComplexEvaluator(2);
                evaluator.toRpn(formula.replace("x", String.valueOf(feedbackValue)));
                feedbackValue = Double.valueOf(evaluator.evaluate());
            }
        } catch (NumberFormatException nfe) {
            // On any parse failure the span is logged and the update is abandoned, so no variable
            // is set and no message is built.
            Log.e(LOG_TAG, "Last Matched = " + spannedFeedbackStringValue);
            return;
        } catch (UnsupportedEncodingException uee) {
            Log.e(LOG_TAG, "Last Matched = " + spannedFeedbackStringValue);
            return;
        } catch (ParseException pe) {
            Log.e(LOG_TAG, "Last Matched = " + spannedFeedbackStringValue);
            return;
        }

        // A zero range is replaced by 1 to avoid dividing by zero. With min -80, max 0 and value
        // -40 the percentage is 100 * 40 / 80 = 50.
        int range = volumeFeedbackValue.getMax() - volumeFeedbackValue.getMin();
        range = range == 0 ? 1 : range;
        double percentage = 100.0 * ((feedbackValue - volumeFeedbackValue.getMin()) / range);


        // A whole value with no radix position is shown with no decimals, so 20.0 shows as "20".
        // Otherwise one decimal is used, so 20.5 shows as "20.5".
        String format = Math.floor(feedbackValue) == feedbackValue && volumeFeedbackValue.getRadixPosition() < 0 ? "%.0f" : "%.1f";
        // For units not listed, text stays empty and the variable is given an empty string.
        // Percentage units show the scaled percentage, while the other units show the value
        // itself.
        String text = "";
        if (volumeFeedbackValue.getUnits().equalsIgnoreCase("dB"))
            text = String.format(format + " dB", feedbackValue);
        else if (volumeFeedbackValue.getUnits().equalsIgnoreCase("percentage"))
            text = String.format(format + " %%", percentage);
        else if (volumeFeedbackValue.getUnits().equalsIgnoreCase("fahrenheit"))
            text = String.format(format + " %c", feedbackValue, '\u2109');
        else if (volumeFeedbackValue.getUnits().equalsIgnoreCase("celsius"))
            text = String.format(format + " %c", feedbackValue, '\u2103');
        else if (volumeFeedbackValue.getUnits().equalsIgnoreCase("custom"))
            text = String.format(format + " %s", feedbackValue, (volumeFeedbackValue.getCustomUnits() == null ? "" : volumeFeedbackValue.getCustomUnits()));
        // Only a leading minus sign, digits and dots are kept, so the units text is dropped from the
        // stored variable.
        super.setVariable((text.startsWith("-") ? "-" : "") + text.replaceAll("[^\\.0123456789]", ""), varName, getCodeVarName(), volumeFeedbackValue.getValueVarName());
        Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(4, 2,
                0);
        // The seekbar position is the percentage truncated to an int, so 49.9 gives 49.
        msg.getData().putInt("seekbarValue", (int) percentage);
        msg.getData().putDouble("value", feedbackValue);
        msg.getData().putString("text", text);
        msg.getData().putString("feedbackName", getName());
        msg.getData().putLong("ID", feedbackId);
        msg.getData().putLong("time", new Date().getTime());

        if (active) {
            // The handler recycles a Message once it is dispatched, so a copy is kept for a later
            // replay in activate.
            mostRecentMessage = Message.obtain(msg);
            msg.sendToTarget();
            return;
        }
        // While inactive the unsent message is kept as it is, and activate sends it later.
        mostRecentMessage = msg;
    }

    @Override
    public boolean isValueVarName() {
        // getValueVarName must return a non-null string here, because isEmpty is called on it.
        return !getDeviceVolumeFeedbackValue().getValueVarName().isEmpty();
    }
}
