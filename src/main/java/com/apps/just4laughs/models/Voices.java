/*
 * One class serves as both the Gson target for a voice from the server data and a Room row. Gson
 * fills the snake_case fields by matching their names to the JSON keys, and Room stores each field
 * as a column keyed by uid.
 */
package com.apps.just4laughs.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A changed voice from appData.calloVoices (Gson), stored in the voices table.
 */
@Entity(tableName = "voices")
public class Voices {
    /**
     * uid must be set and unique. Room rejects a null key, and two voices sharing a uid cannot
     * both be stored.
     */
    @PrimaryKey
    @NonNull
    private String uid;
    private String code;
    private String name;
    /**
     * AppHelper.startEcho puts short_code after the server prefix in the SIP address, so a null
     * here stops the echo test.
     */
    private String short_code;
    private String image_url;
    /**
     * priority is a string, so ordering by it compares text: "10" sorts before "9".
     */
    private String priority;
    private String description;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_code() {
        return short_code;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
