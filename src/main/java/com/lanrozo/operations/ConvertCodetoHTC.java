/*
 * Builds an HtcIrData from a "Hex Codes" or "Database Codes" string that starts with the "0000"
 * header. The frequency is computed the same way as in ConvertCodetoGC, the repeat count is fixed
 * at 1, and the words after the header become the int frame. Other types, or input that is short
 * or fails to parse, return an object with none of these setters called.
 */
package com.lanrozo.operations;

import android.util.Log;

import com.htc.htcircontrol.HtcIrData;
import com.lanrozo.utils.Utility;

import java.math.BigInteger;

public class ConvertCodetoHTC {


	private static final String LOG_TAG = "HTC_CONV";

	public static HtcIrData getConvertCommand(String ir_code, String ir_type) {

		HtcIrData htcIrData = new HtcIrData();

		if (ir_type.equalsIgnoreCase("Hex Codes") || ir_type
				.equalsIgnoreCase("Database Codes")) {
			String cmds[] = ir_code.split("\\s+");
			if (cmds.length > 4) {
				try {
					if (cmds[0].equalsIgnoreCase("0000")) {
						int by_modFrequency = Integer.parseInt(cmds[1], 16);

						if (by_modFrequency != 0) {
							// For example, "006D" becomes 38 * 1000 = 38000.
							by_modFrequency = (int) (4145146 / ((by_modFrequency) * 1000) + .5) * 1000;
						}
						// Parsed to validate the once-off length field of the header
						int by_onceOffLength = Integer.parseInt(cmds[2], 16);


						htcIrData.setFrequency(by_modFrequency);
						htcIrData.setRepeatCount(1);

						// The frame leaves out the four header words. A word that fails to decode
						// is logged and stays 0 in the array.
						int[] ir_values = new int[cmds.length - 4];
						for (int cmdnos = 4; cmdnos < cmds.length; cmdnos++) {
							try{
							ir_values[cmdnos - 4] = new BigInteger(Utility
								.hexStringToByteArray(cmds[cmdnos]))
								.intValue();
							}catch(NumberFormatException ne){
								Log.e(LOG_TAG, "Number Format Exception", ne);
							}

						}
						htcIrData.setFrame(ir_values);



					}

				} catch (NumberFormatException nfe) {

				} catch (Exception e) {

				}
			}

		}



		return htcIrData;

	}

}
