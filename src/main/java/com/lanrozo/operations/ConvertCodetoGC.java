/*
 * Turns an IR code into the bytes of a command, choosing the conversion by the type label. For
 * "Network Codes" and "Global Cache Codes", a utility converts the mixed string to bytes. For "Hex
 * Codes" and "Database Codes", a code whose first word is "0000" becomes comma-separated text:
 * frequency, repeat count, an offset, then every word after the four-word header. Any other type
 * is written as its UTF-8 text. A hex code that is too short, has another first word or fails to
 * parse yields an empty array.
 */
package com.lanrozo.operations;

import com.lanrozo.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class ConvertCodetoGC {

	public static byte[] getConvertCommand(String irCode, String type, int repeat) {
		ByteArrayOutputStream command = new ByteArrayOutputStream();
		int decodeBase64 = 0;
		if (type.equalsIgnoreCase("Network Codes")||type.equalsIgnoreCase("Global Cache Codes")) { // Network Codes and Global Cache Codes
			decodeBase64 = 1;
		}
		int isHex = 0;
		if (type.equalsIgnoreCase("Hex Codes")||type.equalsIgnoreCase("Database Codes")) { // get Hex Codes and DB Codes
			isHex = 1;
		}
		
		if (decodeBase64 != 0) {
			byte[] commandBytes=Utility.convertMixedStringToByteArray(irCode);
			command.write(commandBytes,0,commandBytes.length);
		}

		if (isHex != 0) {
			String cmds[] = irCode.split("\\s+");

			// Codes of four words or fewer (header only) are skipped, so the result stays empty.
			if (cmds.length > 4) {
				try {
					if (cmds[0].equalsIgnoreCase("0000")) {
						int modFrequency = Integer.parseInt(cmds[1], 16);
						int intRate = 1;

						if (modFrequency != 0) {
							// Worked example: cmds[1]="006D" gives 109, then 4145146 / 109000 = 38
							// by integer division, and 38.5 is cast back to 38, so modFrequency
							// becomes 38000.
							intRate = (int) (4145146 / ((modFrequency) * 1000) + .5);
							modFrequency = intRate * 1000;
						}
						int onceOffLength = Integer.parseInt(cmds[2], 16);
						int repeats = -1 == repeat ? 3 : repeat;
						// The third field is onceOffLength*2+1 when it lies between 1 and
						// cmds.length-5, otherwise 1; e.g. cmds[2]="0000" gives 1.
						String outStr = modFrequency + "," + repeats + ","
								+ (1 <= onceOffLength * 2 + 1 && onceOffLength * 2 + 1 < cmds.length - 4 ? onceOffLength * 2 + 1 : 1) +
								",";
						for (int i = 4; i < cmds.length; i++) {
							//Checks whether the value is hex value or integer value
							try{
								// Each word is decoded from hex to bytes and read as a big-endian
								// BigInteger, so "0015" becomes 21; a NumberFormatException makes
								// the raw word go out unchanged.
								BigInteger eachCode = new BigInteger(Utility.hexStringToByteArray(cmds[i]));
								outStr += eachCode.toString();
								if (i < cmds.length - 1) 
									outStr += ",";
							}catch(NumberFormatException ne){
								outStr += cmds[i];
								if (i < cmds.length - 1) 
									outStr += ",";
							}
												
						}
						command.write(outStr.getBytes("UTF8"));
					}
				} catch (NumberFormatException nfe) {

				} catch (Exception e) {

				}
			}
		}
		if (decodeBase64 == 0 && isHex == 0) {
			try {
				command.write(irCode.getBytes("UTF8"));
			} catch (UnsupportedEncodingException e) {

			} catch (IOException e) {
	
			}
		}
		return command.toByteArray();
	}
}
