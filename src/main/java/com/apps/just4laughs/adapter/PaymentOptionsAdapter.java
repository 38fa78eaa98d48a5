/*
 * Lists a pack's payment options as rows, one for each option name in the pack's list. getView
 * inflates a row once, keeps its views in a ViewHolder tag, and on every call sets the row's look
 * from the option name. The adapter only displays rows and attaches no click handling to them.
 */
package com.apps.just4laughs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.ArrayList;

public class PaymentOptionsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Taken from the pack at construction and replaced by an empty list when the pack has none, so
     * getCount then returns 0.
     */
    private ArrayList<String> paymentOptions;
    ArrayList<CheckBox> mCheckBoxes = new ArrayList<>();
    int selectedLang = 0;
    DebugLogManager logManager;
    Packs packInfo;

    public PaymentOptionsAdapter(Context context, Packs packInfo) {
        this.context = context;
        this.paymentOptions = packInfo.getPaymentOptions();
        logManager = DebugLogManager.getInstance();
        this.packInfo = packInfo;
        if(paymentOptions == null){
            paymentOptions = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        if(paymentOptions!=null) {

            return paymentOptions.size();
        }
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the option name string at this position.
        return paymentOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        View rowView = view;
        if (rowView == null) {
            // The adapter's context must be an Activity, because its layout inflater is used.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            holder = new ViewHolder();
            rowView = layoutInflater.inflate(R.layout.payment_item_layout, parent, false);

            holder.payment_logo_container = rowView.findViewById(R.id.paymentOptionsLayout);
            holder.ic_payment_logo = rowView.findViewById(R.id.paymentLogo);
            holder.ic_row = rowView.findViewById(R.id.arrowLogo);
            holder.rowClickLayout = rowView.findViewById(R.id.ic_row_layout);

            holder.payment_fortumotxt = rowView.findViewById(R.id.payment_paytxt);
            holder.fortumo_layout = rowView.findViewById(R.id.payment_layout);
            holder.fortumoLogo = rowView.findViewById(R.id.ic_paymentLogo);
            // The holder is stored on the row, so a reused row skips the lookups and only has its
            // visibility and logo set again below.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

// Only "googlepay", in any letter case, changes the row. The default logo is hidden, and the
// Google logo and pay text are shown in the payment layout. Any other option gets the default
// logo back, as a reused row may still show the Google one.
if(paymentOptions.get(position).equalsIgnoreCase("googlepay")){
    holder.ic_payment_logo.setVisibility(View.GONE);
    holder.fortumoLogo.setImageResource(R.drawable.google_logo);
    holder.fortumo_layout.setVisibility(View.VISIBLE);

    holder.payment_fortumotxt.setText(context.getResources().getString(R.string.pay));
}else{
    holder.ic_payment_logo.setVisibility(View.VISIBLE);
    holder.fortumo_layout.setVisibility(View.GONE);
}

        return rowView;
    }

    /**
     * Holds one row's views, found once at inflation. getView never changes rowClickLayout, ic_row
     * or payment_logo_container after looking them up.
     */
    public static class ViewHolder {

        public LinearLayout rowClickLayout;
        public ImageView ic_payment_logo;
        public ImageView ic_row;

        public LinearLayout payment_logo_container;

        //--- FORTUMO Layout----//
        public TextView payment_fortumotxt;
        public LinearLayout fortumo_layout;
        public ImageView fortumoLogo;
        //--- FORTUMO Layout----//
    }


}
