/*
 * Backs a spinner of countries. Open drop-down rows show the country name, its dialing code and a
 * flag, while the closed spinner shows only the flag. Flags are read from assets at
 * flags/<lower-cased ISO code>.png, and an empty ISO code leaves the flag blank. Every call
 * inflates a new row and ignores convertView.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.models.Country;
import com.apps.just4laughs.utils.DebugLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CountryFlagsAdapter extends ArrayAdapter<Country> {

    /**
     * The same list is handed to ArrayAdapter, and rows are read from it by position.
     */
    ArrayList<Country> objs;
    Context mContext;
    private DebugLogManager logManager;

    public CountryFlagsAdapter(Context context, int textViewResourceId, ArrayList<Country> objs) {
        super(context, textViewResourceId, objs);
        this.objs = objs;
        mContext = context;
        logManager = DebugLogManager.getInstance();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        // The ISO code must not be null, because equalsIgnoreCase is called on it below.
        String countryiso = objs.get(position).getCountryIsoCode();

        // A fresh row is inflated on each call, so convertView is never reused.
        row = inflater.inflate(R.layout.country_spinner_row, parent, false);
        TextView label = (TextView) row.findViewById(R.id.flagCountry);
        label.setText(objs.get(position).getCountry_name());
        TextView code = (TextView) row.findViewById(R.id.spinnercountrycode);
        code.setText(objs.get(position).getCountry_code());
        ImageView icon = (ImageView) row.findViewById(R.id.flagIcon);
        if(!countryiso.equalsIgnoreCase("")) {
            // For example, ISO code "US" opens "flags/us.png"; a missing file prints the stack
            // trace and leaves the row without a flag.
            try (InputStream ims = mContext.getAssets().open("flags/" + countryiso.toLowerCase() + ".png")) {
                Drawable d = Drawable.createFromStream(ims, null);
                icon.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return row;

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        String countryiso = objs.get(position).getCountryIsoCode();
        row = inflater.inflate(R.layout.country_spinner_row, parent, false);
        TextView label = (TextView) row.findViewById(R.id.flagCountry);
        label.setText(objs.get(position).getCountry_name());
        // Both text views end up GONE, so whatever text the label holds is never shown and the
        // closed spinner displays only the flag.
        label.setVisibility(View.GONE);
        TextView code = (TextView) row.findViewById(R.id.spinnercountrycode);
        label.setText(objs.get(position).getCountry_code());
        code.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        ImageView icon = (ImageView) row.findViewById(R.id.flagIcon);
        if(!countryiso.equalsIgnoreCase("")) {
            try (InputStream ims = mContext.getAssets().open("flags/" + countryiso.toLowerCase() + ".png")) {
                Drawable d = Drawable.createFromStream(ims, null);
                icon.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return row;

    }

}
