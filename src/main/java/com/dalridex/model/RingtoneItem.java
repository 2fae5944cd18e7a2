/*
 * Holds a ringtone entry's title, info, resource and state as public mutable fields, with State
 * giving each constant a fixed int code.
 */
package com.dalridex.model;

public class RingtoneItem {

    public String title;
    public String info;
    public State state;
    public String resource;

    public RingtoneItem(String title, String info, String resource, State state) {
        this.title = title;
        this.info = info;
        this.state = state;
        this.resource = resource;
    }

    public enum State {
        UNLOCKED(0),
        LOCKED(1),
        NATIVE_AD(2);

        private final int state;

        private State(int state) {
            this.state = state;
        }

        /**
         * Returns the code written beside each constant (0, 1 or 2), which stays the same even if
         * the constants are reordered.
         */
        public int getValue() {
            return this.state;
        }
    }
}
