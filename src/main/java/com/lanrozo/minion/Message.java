package com.lanrozo.minion;

/**
 * A message exchanged with the relay box as a JSON object. Key names the members of that object;
 * toString gives the member name.
 */
public interface Message {

    enum Key {
        TYPE("type"),
        HOST("host"),
        PORT("port"),
        UUID("uuid"),
        KIND("kind"),
        /** HTTP method of a relayed HTTP command */
        METHOD("method"),
        PHONE("phone"),
        STATUS("status"),
        /** true when the payload is an array of unsigned bytes, false when it is text */
        DATA("binary"),
        PAYLOAD("data");

        private final String member;

        Key(String member) {
            this.member = member;
        }

        @Override
        public String toString() {
            return member;
        }
    }
}
