/*
 * Turns a code string into the bytes sent to an FC gateway, choosing the encoding from the
 * case-insensitive code type. Network and Global Cache codes go through Utility's mixed-string
 * conversion. Hex and Database codes are split on whitespace and need more than four tokens with
 * "0000" first; they are then sent as UTF-8, comma-joined with leading zeros stripped. Any other
 * type is sent as raw UTF-8. A failed hex check returns an empty array.
 */
package com.lanrozo.operations;

import android.util.Log;

import com.lanrozo.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ConvertCodetoFC {
    private static final String FIRST_COMMAND = "0000";
    private static final String LOG_TAG = ConvertCodetoFC.class.getSimpleName();

    public static byte[] getConvertCommand(String codes, String type) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        boolean isNetworkCommand = (type
                .equalsIgnoreCase("Network Codes"))
                || (type.equalsIgnoreCase("Global Cache Codes"));
        boolean isHexCommand = (type.equalsIgnoreCase("Hex Codes"))
                || (type.equalsIgnoreCase("Database Codes"));

        // The code is being sent as a Network code or Global Cache Code
        if (isNetworkCommand) {
            byte[] processedCommandData = Utility.convertMixedStringToByteArray(codes);
            outputStream.write(processedCommandData, 0, processedCommandData.length);

        }

        if (isHexCommand) {

            String[] tokens = codes.split("\\s+");
            // Four or fewer tokens, or a first token other than "0000", writes nothing, so an
            // empty array is returned.
            if (tokens.length > 4) {
                try {
                    if (isCommandDecrypted(tokens)) {
                        String result = "";
                        for (int i = 0; i < tokens.length; i++) {
                            try {
                                // leading zeros are stripped and the values sent comma separated
                                result += tokens[i].replaceFirst("^0+(?!$)", "");

                                // Example: "0000 006D 0022 0002 0015" becomes "0,6D,22,2,15",
                                // since the regex leaves one zero when a token is all zeros.
                                if (i < tokens.length - 1) {
                                    result += ",";
                                }
                            } catch (NumberFormatException ex) {
                                /*
                                 * If the token is not a number then add it same
								 * as per the original token
								 */
                                result += tokens[i];
                                if (i < tokens.length - 1) {
                                    result += ",";
                                }
                            }
                        }

                        outputStream.write(result.getBytes("UTF8"), 0,
                                result.getBytes("UTF8").length);

                    }
                } catch (Exception e) {
                    // Any encoding failure is only logged and leaves whatever bytes were already
                    // written.
                    Log.v(LOG_TAG, "Unable to convert data");
                }
            }

        }
        // Other types are sent unchanged as UTF-8; the write exceptions are swallowed, which can
        // also leave the array empty.
        if (!(isNetworkCommand || isHexCommand)) {
            try {
                outputStream.write(codes.getBytes("UTF8"));
            } catch (UnsupportedEncodingException e) {

            } catch (IOException e) {

            }
        }

        return outputStream.toByteArray();

    }

    private static boolean isCommandDecrypted(String[] tokens) {
        // Exact, case-sensitive match on the first token only.
        return FIRST_COMMAND.equals(tokens[0]);
    }
}
