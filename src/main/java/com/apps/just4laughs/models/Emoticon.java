/*
 * Room entity for the emoticon table and the Gson target for its JSON, with one text column per
 * field and uid as the primary key.
 */
package com.apps.just4laughs.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An in-call emoticon sound from appData.calloVoiceEmoticons (Gson), stored in the emoticon table.
 */
@Entity(tableName = "emoticon")
public class Emoticon {
    /**
     * uid must not be null and identifies the row, so saving an emoticon whose uid is already
     * stored clashes with that row.
     */
    @PrimaryKey
    @NonNull
    private String uid;
    /**
     * The field names, underscores included, are both the column names and the JSON keys, so
     * renaming a field changes the stored schema and breaks parsing.
     */
    private String name;
    private String code;
    private String type;
    private String short_code;
    private String image_url;
    private String sound_url;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getSound_url() {
        return sound_url;
    }

    public void setSound_url(String sound_url) {
        this.sound_url = sound_url;
    }
}
