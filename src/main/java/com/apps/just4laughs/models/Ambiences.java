/*
 * Room entity for the ambiences table and the Gson target for its JSON. Each getter and setter
 * pair maps one column, and every column is text except isPremium.
 */
package com.apps.just4laughs.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A background sound from appData.calloAmbiences (Gson), stored in the ambiences table.
 */
@Entity(tableName = "ambiences")
public class Ambiences {
    /**
     * uid is the primary key and is declared non-null, so inserting an ambience without a uid
     * fails.
     */
    @PrimaryKey
    @NonNull
    private String uid;
    private String code;
    private String type;
    private String short_code;
    private String image_url;
    private String audioUrl;
    /**
     * default_frequency and priority are kept as the text they arrive as, so any arithmetic or
     * numeric ordering on them needs parsing first.
     */
    private String default_frequency;
    private String name;
    private String description;
    private String audioSampleUrl;
    private String priority;
    /**
     * Gson and Room both go by the field name, so the JSON key and the column are isPremium, even
     * though the accessors are isPremium() and setPremium. SQLite stores the boolean as the
     * integer 0 or 1.
     */
    private boolean isPremium;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDefault_frequency() {
        return default_frequency;
    }

    public void setDefault_frequency(String default_frequency) {
        this.default_frequency = default_frequency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAudioSampleUrl() {
        return audioSampleUrl;
    }

    public void setAudioSampleUrl(String audioSampleUrl) {
        this.audioSampleUrl = audioSampleUrl;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }
}
