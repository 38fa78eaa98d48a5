/*
 * Pairs a display name with an int image resource id, both set in the constructor and changeable
 * later through plain getters and setters, with no checks on either value.
 */
package com.apps.just4laughs.models;

public class DrawerItem {

    String mItemName ;
    int imgResID ;

    public DrawerItem(String itemName, int imgResID)
    {
        mItemName = itemName ;
        this.imgResID = imgResID ;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }
}
