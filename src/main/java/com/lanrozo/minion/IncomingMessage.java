/*
 * Base type for JSON messages received over the connection, holding the port, the host and the raw
 * type name. createMessage reads the type field, then lets the shared Gson fill the subclass
 * chosen for that type.
 */
package com.lanrozo.minion;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrozo.json.GsonProvider;

public class IncomingMessage implements Message {
    private static final String LOG_TAG = IncomingMessage.class.getSimpleName();

    public Integer port;
    public String host;
    public String type;


    public Integer getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    /**
     * Converts the stored name to the enum; a null or unknown name yields null rather than an
     * exception.
     */
    public Type getType() {
        Type type = null;
        try {
            type = Type.valueOf(this.type);
        } catch (Exception e) {

        }

        return type;
    }

    /**
     * Returns null when the element is not an object, lacks the type field or names no known type;
     * the warning shows that name, or N/A when it could not be read.
     */
    public static IncomingMessage createMessage(JsonElement element) {
        JsonObject obj;
        String type = null;
        Type typeEnum;
        try {
            obj = element.getAsJsonObject();
            type = obj.get(Key.TYPE.toString()).getAsString();
            typeEnum = Type.valueOf(type);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Cannot create message with " + (type==null?"N/A":type) + " type", e);
            return null;
        }

        switch (typeEnum) {
            case CONNECTION_STATUS:
                return GsonProvider.GSON.fromJson(obj, ConnectionStatusMessage.class);
            case DATA:
                try {
                    // The DATA field is read as a flag: true selects the byte-array message and
                    // false the text message.
                    boolean binary = obj.get(Key.DATA.toString()).getAsBoolean();
                    return binary ? GsonProvider.GSON.fromJson(obj, DataMessage.BinaryDataMessage.class) : GsonProvider.GSON.fromJson(obj, DataMessage.HttpDataMessage.class);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Cannot create message with", e);
                }
                // an unreadable data message falls through and is read as a status message
            case SEND_STATUS:
            case AUTH_STATUS:
                return GsonProvider.GSON.fromJson(obj, SendStatusMessage.class);
            default:
                return null;
        }
    }

    public enum Type {
        CONNECTION_STATUS,
        SEND_STATUS,
        AUTH_STATUS,
        DATA
    }
}
