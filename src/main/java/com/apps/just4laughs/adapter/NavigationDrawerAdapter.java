/*
 * Builds the navigation drawer's rows from DrawerItem objects, each with an icon and a name, and
 * maps a tap to one of four actions by row position. A new row is inflated once, its views are
 * stored in a DrawerItemHolder tag, and its click listener is attached; every call then binds the
 * icon and name for the position. A tap first closes the drawer through the HomeActivity
 * singleton. It then opens About Us or the FAQ page when online, shares the app link, or opens the
 * language screen, and any other position only closes the drawer.
 */
package com.apps.just4laughs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.AboutUsActivity;
import com.apps.just4laughs.activities.FAQWebViewActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.LanguageActivity;
import com.apps.just4laughs.models.DrawerItem;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<DrawerItem> {

    Context mContext;
    /**
     * The row layout must contain navRowBg, item_text, nav_drawer_ivrefer and row_icon, because
     * getView looks each of them up.
     */
    int layoutResID;
    List<DrawerItem> drawerItemList;
    private DebugLogManager logManager;

    public NavigationDrawerAdapter(Context context, int layoutResourceID,
                                   List<DrawerItem> objects) {

        super(context, layoutResourceID, objects);
        mContext = context;
        drawerItemList = new ArrayList<DrawerItem>();
        // getView reads items by position from this list, which is the same list handed to the
        // superclass that getCount relies on.
        drawerItemList = objects;
        layoutResID = layoutResourceID;
        logManager = DebugLogManager.getInstance();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With four items this gives view types 0 to 3, and getViewTypeCount returns 4.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        DrawerItemHolder drawerHolder;

        if (view == null) {
            // mContext must be an Activity, because its layout inflater is used here.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.rowBackground = (RelativeLayout) view.findViewById(R.id.navRowBg);
            drawerHolder.ItemName = (TextView) view
                    .findViewById(R.id.item_text);
            drawerHolder.uiIvrefer = (ImageView) view
                    .findViewById(R.id.nav_drawer_ivrefer);
            drawerHolder.icon = (ImageView) view
                    .findViewById(R.id.row_icon);
            view.setTag(drawerHolder);
            view.setClickable(true);

            // The listener is attached only when a row is first inflated. It captures that
            // inflation's position and holder, and a row reused through convertView keeps it; each
            // position is its own view type, so a row is reused only for its own position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This runs for every tapped row, before any of the position checks.
                    HomeActivity.getInstance().closeDrawer();
                // Positions 0 and 1 act only when online. Offline they show a toast, and the
                // drawer is already closed.
                if (position == 0) {
                    // Each handled position hides the refer icon on the tapped row.
                    drawerHolder.uiIvrefer.setVisibility(View.GONE);
                    if(AppHelper.getInstance().isInternetOn()) {
                        Intent i = new Intent(mContext,AboutUsActivity.class);
                        mContext.startActivity(i);
                    } else
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                if (position == 1) {
                    drawerHolder.uiIvrefer.setVisibility(View.GONE);
                    if(AppHelper.getInstance().isInternetOn()) {
                        // The FAQ, share and language rows turn their background white on tap,
                        // while the About Us row keeps its colour.
                        drawerHolder.rowBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                        Intent i = new Intent(mContext,FAQWebViewActivity.class);
                        mContext.startActivity(i);
                    } else
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                if (position == 2) {
                    drawerHolder.uiIvrefer.setVisibility(View.GONE);
                    drawerHolder.rowBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                    HomeActivity.getInstance().shareAppLink();
                }

                    if (position == 3) {
                        drawerHolder.uiIvrefer.setVisibility(View.GONE);
                        drawerHolder.rowBackground.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                        Intent i = new Intent(mContext, LanguageActivity.class);
                        mContext.startActivity(i);
                    }
            }
    });
        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        // Binding runs for new and reused rows alike, so the icon and text are set from the item
        // at this position on every call.
        DrawerItem dItem = this.drawerItemList.get(position);

        // imgResID must be a valid drawable resource id, otherwise Resources throws
        // NotFoundException.
        drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(
                dItem.getImgResID()));
        drawerHolder.ItemName.setText(dItem.getItemName());

        return view;
    }

    private static class DrawerItemHolder {
        TextView ItemName;
        ImageView icon,uiIvrefer;
        RelativeLayout rowBackground;
    }
}
