/*
 * Holds one contact's id, its display name and the list of its numbers as MultipleContactInfo.
 * list stays null until setList is called, so readers must handle null.
 */
package com.apps.just4laughs.models;

import java.util.ArrayList;

/**
 * A phone-book contact with its numbers, built by ContactManager.
 */
public class Contacts {
    private String contactId;
    private String name;
    private ArrayList<MultipleContactInfo> list;

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in the contact.
     */
    public ArrayList<MultipleContactInfo> getList() {
        return list;
    }

    public void setList(ArrayList<MultipleContactInfo> list) {
        this.list = list;
    }
}
