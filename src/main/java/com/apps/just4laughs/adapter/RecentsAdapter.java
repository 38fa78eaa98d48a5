/*
 * Binds recent calls to rows that show a coloured letter tile, the contact name and number, and
 * the call's duration, date and time. Each bind takes the next colour from the letter_tile_colors
 * array in turn and derives the tile letter from the name. Text fields are left blank where a
 * value is missing, or where it reads "null" or "0". A tap on the row or on its call icon goes to
 * the ContactActivity singleton's checkAndInitiateCall with the entry's number and name.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.ContactActivity;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.List;

/**
 * Adapter for Recent Call History.
 */

public class RecentsAdapter extends RecyclerView.Adapter<RecentsAdapter.CallHistoryViewHolder> {

    private List<Recents> recentsArrayList;
    /**
     * Colour strings for Color.parseColor, read from resources only when a context is given.
     * onBindViewHolder reads this array for every non-null entry.
     */
    String[] recentColors;
    private Context context;
    private static final String TAG = "RecentsAdapter::";
    private DebugLogManager logManager;
    /**
     * The index of the next colour. It advances on every bind rather than per position, so a row's
     * colour depends on the order in which rows are bound and can change when the row is bound
     * again after scrolling.
     */
    private int colorIndex = 0;

    public RecentsAdapter(Context context, List<Recents> recentArrayList) {
        this.context = context;
        this.recentsArrayList = recentArrayList;
        if (context != null) {
            recentColors = context.getResources().getStringArray(R.array.letter_tile_colors);
        }
        logManager = DebugLogManager.getInstance();
    }


    public class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView contactTitle, contactName, contactNumber, callLog, callDate, callTimeStamp;
        ImageView callIcon;
        LinearLayout recentLogLayout;

        public CallHistoryViewHolder(View view) {
            super(view);
            contactTitle = (TextView) view.findViewById(R.id.titleContact);
            contactName = (TextView) view.findViewById(R.id.text_contact_name);
            contactNumber = (TextView) view.findViewById(R.id.text_contact_no);
            callLog = (TextView) view.findViewById(R.id.text_call_log);
            callDate = (TextView) view.findViewById(R.id.text_call_date);
            callTimeStamp = (TextView) view.findViewById(R.id.text_call_timestamp);
            callIcon = (ImageView) view.findViewById(R.id.call_icon);
            recentLogLayout = (LinearLayout) view.findViewById(R.id.recentLogLayout);
        }
    }

    @Override
    public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleradapter_recents, parent, false);
        return new CallHistoryViewHolder(inflatedView);
    }


    @Override
    public void onBindViewHolder(final CallHistoryViewHolder recentHolder, int position) {
        String userName = "";
        String contactLetterName = "#";
        String contactNo = "";
        String duration = "";
        String recentCallTime = "";
        String callDate = "";

        // Null entries are skipped and bind nothing.
        if (recentsArrayList != null && recentsArrayList.size() > 0) {
            if (recentsArrayList.get(position) != null) {

                final Recents recents = recentsArrayList.get(position);

                // Wraps once the index reaches the length, so every colour is used.
                if (colorIndex >= recentColors.length) {
                    colorIndex = 0;
                }

                // The tile's background must be a GradientDrawable for this cast, and its colour
                // is changed in place. With five colours, the first five binds use colours 0 to 4
                // and the sixth uses colour 0 again.
                GradientDrawable drawable = (GradientDrawable) recentHolder.contactTitle.getBackground();
                drawable.setColor(Color.parseColor(recentColors[colorIndex++]));

                if (recents.getUserName() != null && !recents.getUserName().isEmpty()) {
                    userName = recents.getUserName();
                    // The tile letter is the name's first character in upper case, so "anna" gives
                    // "A"; with no name it stays "#".
                    contactLetterName = String.valueOf(userName.charAt(0));
                    if (!contactLetterName.isEmpty()) {
                        contactLetterName = contactLetterName.toUpperCase();
                    }

                }
                recentHolder.contactName.setText(userName);

                if (recents.getMsisdn() != null) {
                    contactNo = recents.getMsisdn();
                }
                recentHolder.contactNumber.setText(contactNo);

                // A null duration, the text "null" in any letter case, or "0" clears the field.
                // Any other value is shown as it is.
                if (recents.getDuration() != null) {
                    duration = recents.getDuration();
                    logManager.logsForDebugging(TAG, ":" + duration);
                    if (duration != null && duration.isEmpty() && duration.equalsIgnoreCase("null")) {
                        recentHolder.callLog.setText("");
                    } else if (duration.equalsIgnoreCase("null")) {
                        recentHolder.callLog.setText("");
                    } else if (duration.equalsIgnoreCase("0")) {
                        recentHolder.callLog.setText("");
                    } else {
                        recentHolder.callLog.setText(duration);
                    }
                } else {
                    recentHolder.callLog.setText("");
                }

                if (recents.getCreatedDate() != null) {
                    callDate = recents.getCreatedDate();
                }
                recentHolder.callDate.setText(callDate);

                // An entry without a call time clears the field, which a recycled row may still fill.
                if (recents.getCallTime() != null) {
                    recentCallTime = recents.getCallTime();
                    // A call time that is empty, "null" in any letter case, or exactly "0" clears
                    // the field; any other value is shown as it is.
                    if (recentCallTime != null && (recentCallTime.isEmpty() || recentCallTime.equalsIgnoreCase("null"))) {
                        recentHolder.callTimeStamp.setText("");
                    } else if (recentCallTime.equals("0")) {
                        recentHolder.callTimeStamp.setText("");
                    } else {
                        recentHolder.callTimeStamp.setText(recentCallTime);
                    }
                } else {
                    recentHolder.callTimeStamp.setText("");
                }

                // A first character that is a digit or "+" shows "#" instead, so the names "+123"
                // and "9abc" both give "#".
                if (contactLetterName.matches("[0-9]+") || contactLetterName.equalsIgnoreCase("+"))
                    contactLetterName = "#";

                recentHolder.contactTitle.setText(contactLetterName);

                // Both the icon and the whole row place the call with the entry's own number and
                // name, which may be null, rather than the blanks shown in the row. The listeners
                // are replaced on every bind, so a recycled row calls its current entry.
                recentHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactActivity.getInstance().checkAndInitiateCall(recents.getMsisdn(),recents.getUserName());
                    }
                });

                recentHolder.recentLogLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactActivity.getInstance().checkAndInitiateCall(recents.getMsisdn(),recents.getUserName());
                    }
                });

            }


        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so no rows are bound.
        if (recentsArrayList != null && recentsArrayList.size() > 0) {
            return recentsArrayList.size();
        } else {
            return 0;
        }
    }


}
