/*
 * Turns hex-encoded device feedback into text messages for the UI handler. Each value's encoded
 * target is tried as a pattern anchored at the start of the hex string. On a match, the text is
 * either the hex decoded as UTF-8 or the value's replace string, and variables are set from it.
 * The message is sent right away if the code is active; otherwise it is stored in
 * mostRecentMessage until activate replays it.
 */
package com.lanrozo.feedbacks;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "DeviceTextFeedbackCode")
public class DeviceTextFeedbackCode extends DeviceFeedbackCode {
	@ElementList(entry="DeviceTextFeedbackValue",inline=true,required=false)
	private List<DeviceTextFeedbackValue> textFbValue;

	public List<DeviceTextFeedbackValue> getDeviceTextFeedbackValue() {
		return textFbValue == null ? Collections.<DeviceTextFeedbackValue>emptyList() : textFbValue;
	}

	@Override
	public void activate(){
		this.active = true;
		if ( mostRecentMessage != null ) {
			// Replays the last stored message, including one built while inactive, so the UI shows
			// the latest text.
			StartApplicationLaunch.updateStatusHandler.updateTextFeedback(mostRecentMessage);
		}
	}

	/**
	 * Returns true only when the target matches at the start of hexStr; a failed UTF-8 conversion
	 * returns false.
	 */
	private boolean processMessage(long id,String hexStr,DeviceTextFeedbackValue fbv,String feedbackVarName){
		boolean processed;
		Pattern pattern = Pattern.compile("^" + fbv.getEncodedTarget());
		Matcher matcher = pattern.matcher(hexStr);
		Message myMessage =
				StartApplicationLaunch.updateStatusHandler.obtainMessage(4, 1, 0);
		Bundle bundle = myMessage.getData();
		bundle.putLong("ID", id);
		bundle.putString("feedbackName",this.name);
		bundle.putLong("time", new Date().getTime());
		if (matcher.find()) {
			String textMsg="";
			// An empty or missing replace decodes the whole hex payload, not just the target. For
			// example, hex 4F4B becomes "OK".
			if (fbv.getReplace() == null || fbv.getReplace().equals("")) {
				try {
					textMsg = new String(Utility.convertHexStringToByteArray(hexStr), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("FEEDBACK_PROCESSOR", "", e);
					return false;
				}
			} else {
				textMsg = fbv.getReplace();
			}
			bundle.putString("text", textMsg);
			super.setVariable(textMsg,feedbackVarName,getCodeVarName ()	,fbv.getValueVarName ());
			if ( active ) {
				// A copy is kept because sendToTarget hands myMessage to the queue, which may
				// recycle it after delivery.
				mostRecentMessage = Message.obtain(myMessage);
				myMessage.sendToTarget();
				processed = true;
			} else {
				mostRecentMessage = myMessage;
				processed = true;
			}
		} else {
			processed = false;
		}
		return processed;
	}

	@Override
	protected void prepareMessageForUI(long id,String hexStr,String feedbackVarName) {
		// Null or empty input sends nothing. Values are tried in list order, and the first match
		// stops the loop.
		if ( hexStr != null && !hexStr.equals("") ) {
			for ( DeviceTextFeedbackValue fbv : getDeviceTextFeedbackValue() ) {
				boolean processed = processMessage(id, hexStr, fbv,feedbackVarName);
				if ( processed ) {
					break;
				}
			}
		}
	}

	@Override
	public boolean isValueVarName () {
		boolean found = false;
		for( DeviceTextFeedbackValue deviceTextFeedbackValue: getDeviceTextFeedbackValue() ){
			if ( !deviceTextFeedbackValue.getValueVarName().isEmpty () ) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	protected void processTokenizedFeedbackValue(long id,String[] tokens,String feedbackVarName) {
		// Unlike the untokenized path, every value is tried against its own token span, so several
		// may send messages.
		for ( DeviceTextFeedbackValue fbv : getDeviceTextFeedbackValue() ) {
			processMessage(id,fbv.getSpannedValue(tokens),fbv,feedbackVarName);
		}
	}
}
