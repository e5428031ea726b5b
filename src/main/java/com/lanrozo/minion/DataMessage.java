/*
 * Incoming messages that carry a payload, which each subclass exposes to callers as bytes.
 */
package com.lanrozo.minion;

import java.io.UnsupportedEncodingException;

public abstract class DataMessage extends IncomingMessage {

    public abstract byte[] getData();

    public static class HttpDataMessage extends DataMessage {

        public String data;

        @Override
        public byte[] getData() {
            // Encodes the text field as UTF-8; the catch would leave null, though every Java
            // platform supports UTF-8.
            byte[] data = null;
            try {
                data = this.data.getBytes("UTF-8");
            }catch (UnsupportedEncodingException e){

            }

            return data;
        }
    }

    public static class BinaryDataMessage extends DataMessage {

        public byte[] data;

        @Override
        public byte[] getData() {
            // Returns the array Gson filled, without copying it.
            return data;
        }
    }

}
