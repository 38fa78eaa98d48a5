/*
 * Shows contacts as an expandable list in which each contact is a group and its phone numbers are
 * the children. A contact with one number shows it on the group row and reports no children, so
 * only contacts with several numbers expand. Each group tile shows the upper-cased first letter of
 * the name, or "#" for a digit, "+" or a missing name, on a background that cycles through
 * letter_tile_colors. For quick scrolling it gives the first character of a contact name as the
 * section label and uses the position unchanged.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.apps.just4laughs.QuickScrollBar.Scrollable;
import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.ContactActivity;
import com.apps.just4laughs.models.Contacts;
import com.apps.just4laughs.models.MultipleContactInfo;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.ArrayList;

public class ExpandableContactAdapter extends BaseExpandableListAdapter implements Scrollable, ExpandableListAdapter {

    private Context context;

    private ArrayList<Contacts> contact_List;

    private String curr_initial;

    private String prev_initial;

    private DebugLogManager logManager;

    public ExpandableContactAdapter(Context context, ArrayList<Contacts> contactList) {
        this.context  = context;
        contact_List = contactList;
        // The colours are read through ContactActivity.getInstance(), which must not be null when
        // the adapter is built.
        this.contactColors = ContactActivity.getInstance().getResources().getStringArray(R.array.letter_tile_colors);
        logManager = DebugLogManager.getInstance();
    }

    /**
     * Moves forward on every getGroupView call rather than with the position, so a contact's tile
     * colour depends on the order rows are drawn and can differ after scrolling.
     */
    private int colorIndex = 0;
    String[] contactColors;
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contact_List.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final MultipleContactInfo contactInfo  = (MultipleContactInfo) getChild(groupPosition, childPosition);

        // A recycled view is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_child_items, null);
        }

        TextView item = (TextView) convertView.findViewById(R.id.phoneNoText);
        TextView itemType = (TextView) convertView.findViewById(R.id.phoneNoType);
        // Number and type are trimmed and must not be null.
        item.setText(contactInfo.getNumber().trim());
        itemType.setText(contactInfo.getNumberType().trim());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        ArrayList<MultipleContactInfo> childList = contact_List.get(groupPosition).getList();
        // One number gives 0 children because it is already shown on the group row, while 3
        // numbers give 3.
        if(childList.size() > 1){
            count = childList.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contact_List.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return contact_List.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Contacts group = (Contacts) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_group_items, null);
        }

        TextView text_Separator = (TextView) convertView.findViewById(R.id.text_Separator);
        TextView item = (TextView) convertView.findViewById(R.id.contactName);
        TextView titleContact = (TextView) convertView.findViewById(R.id.titleContact);
        // Wraps to 0 when the index reaches the length, so every colour is used.
        if(colorIndex >= contactColors.length){
            colorIndex = 0;
        }
        // The background of the title view must be a GradientDrawable for this cast.
        GradientDrawable bgShape = (GradientDrawable)titleContact.getBackground();
        bgShape.setColor(Color.parseColor(contactColors[colorIndex++]));
        String initial = "#";
        if(group != null && group.getName() != null && !group.getName().isEmpty()){
            String initial_tmp = String.valueOf(group.getName().charAt(0));
            if(!initial_tmp.isEmpty()){
                initial_tmp = initial_tmp.toUpperCase();
            }
            curr_initial = initial_tmp;
            // For example, "office" gives "O", while a name starting with "9" or "+" shows "#",
            // even though curr_initial still holds "9" or "+".
            if(!initial_tmp.matches("[0-9]+") && !initial_tmp.equalsIgnoreCase("+")){
                initial = initial_tmp;
            }
        }
        titleContact.setText(initial);
        TextView contactNo = (TextView)convertView.findViewById(R.id.contactNo);
        if(group != null && group.getList() != null && group.getList().size() > 0){

            // Several numbers show the multi_num text instead of any single number; a group with
            // one entry shows that number.
            if(group.getList().size() > 1){
                contactNo.setText(context.getResources().getString(R.string.multi_num));
            }else if(group.getList().get(0) != null){
                contactNo.setText(group.getList().get(0).getNumber().toString());
            }

        }
        // A recycled view keeps its previous name when this contact has none.
        if(group != null && group.getName() != null && !group.getName().isEmpty()){
            item.setText(group.getName().trim());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Observers passed in are not kept, so notifyDataSetChanged on this adapter reaches none of
     * them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Uses the first argument as the index into the contact list. It returns the first name
     * character as-is, not upper-cased, and "#" for a null or empty name, as the group tile does.
     */
    @Override
    public String getIndicatorForPosition(int childPosition, int groupPosition) {

        String name = contact_List.get(childPosition).getName();
        return name == null || name.isEmpty() ? "#" : Character.toString(name.charAt(0));
    }

    @Override
    public int getScrollPosition(int childPosition, int groupPosition) {
        // The first argument is returned unchanged, matching its use as the list index in
        // getIndicatorForPosition.
        return childPosition;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
