/*
 * A Room entity for the recents table. Each private field with its getter and setter pair becomes
 * a column, and Room reads and writes rows through those accessors. Every other field can be null;
 * only the key is constrained.
 */
package com.apps.just4laughs.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One call-history row. CallingActivity inserts the same object at call start and again at call
 * end with the duration; keyed by timeStamp (epoch seconds), the second insert replaces the first.
 */
@Entity(tableName = "recents")
public class Recents {
    private String callLogId;
    /**
     * callTime and createdDate are plain text columns, so an SQL ORDER BY on them compares
     * strings, not times.
     */
    private String callTime;
    private String callType;
    private String createdDate;
    /**
     * Room stores this boolean as 0 or 1. It reads false for any object whose setter was never
     * called.
     */
    private boolean demoCall;
    /**
     * Duration is kept as text, so the format the caller writes is exactly what comes back.
     */
    private String duration;
    private String msisdn;
    /**
     * Room needs a non-null primary key, and a String key is never generated. The caller must set
     * timeStamp before any insert, or the insert fails on the NOT NULL column.
     */
    @PrimaryKey
    @NonNull
    private String timeStamp;
    private String userName;

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isDemoCall() {
        return demoCall;
    }

    public void setDemoCall(boolean demoCall) {
        this.demoCall = demoCall;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
