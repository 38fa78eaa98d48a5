/*
 * A mutable holder for one push message: setters fill in its text, type and image address, and
 * getters hand back the text, type and channel number.
 */
package com.apps.just4laughs.models;

/**
 * A received push message as shown by HandleNotifications. channelId is never set, so all
 * notifications share channel 0.
 */
public class NotificationModel {
    private String title;
    private String message;
    /**
     * A free-form type string that nothing here checks against a fixed set, so any value the
     * sender supplies is kept as is.
     */
    private String notificationType;
    private String imageUrl;
    private int channelId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getChannelId() {
        return channelId;
    }
}
