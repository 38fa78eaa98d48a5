package com.apps.just4laughs.events;

/**
 * Keys of the screen-open event. No screen is reported anywhere in the app yet.
 */
public class EventTypeKeys {
    public enum Screens {
        ;

        private String text;

        Screens(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
