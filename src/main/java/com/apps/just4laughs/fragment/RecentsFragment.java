/*
 * Shows the call history from JustForLaughsData in a RecyclerView, or a placeholder layout when
 * there is none. setHistoryList reloads the history and builds a new adapter on every call; it
 * runs once when the view is created and again after each swipe-to-delete. Swiping an item left
 * deletes that log from the store and reloads the list, while onChildDraw paints a red background
 * with a delete icon behind the moving item. A static instance, set in onCreateView, gives other
 * classes access to the fragment.
 */
package com.apps.just4laughs.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.RecentsAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.ArrayList;
import java.util.List;

public class RecentsFragment extends Fragment {

    private RecyclerView ui_rvrecents;
    private LinearLayout ui_llnohistory;

    private DebugLogManager logManager;

    private List<Recents> recentList = new ArrayList<>();

    private static RecentsFragment instance;

    private RecentsAdapter adapter;
    private ProgressDialog progressDialog;

    private String TAG = "RecentsFragment::";

    /**
     * One Paint reused by every onChildDraw call, both to fill the swipe background and to draw
     * the icon.
     */
    private Paint p = new Paint();

    /**
     * The current swipe helper, kept so the next initSwipe can detach it before attaching a new
     * one.
     */
    private ItemTouchHelper itemTouchHelper;


    public RecentsFragment() {

        DebugLogManager.getInstance().logsForDebugging(TAG,"RecentsFragment const");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        DebugLogManager.getInstance().logsForDebugging(TAG,"onAttach");
    }

    private void setInstance(RecentsFragment activity) {
        instance = activity;
    }

    public static RecentsFragment getInstance() {

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        logManager = DebugLogManager.getInstance();
        setInstance(this);

        uiInitalize(view);

        return view;
    }

    private void uiInitalize(View view) {
        ui_rvrecents = (RecyclerView) view.findViewById(R.id.recent_recyclerview);
        ui_llnohistory = (LinearLayout) view.findViewById(R.id.fragment_recents_llnorecents);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ui_rvrecents.setLayoutManager(mLinearLayoutManager);
        ui_rvrecents.setHasFixedSize(true);

        setHistoryList();

    }

    public void setHistoryList() {

        // The store may return null; that case falls to the empty branch below, though the adapter
        // is still built with it.
        recentList = JustForLaughsData.instance().getRecentCalls();
        adapter = new RecentsAdapter(getContext(), recentList);

        if (recentList != null && recentList.size() > 0) {
            ui_llnohistory.setVisibility(View.GONE);
            ui_rvrecents.setVisibility(View.VISIBLE);
            ui_rvrecents.setAdapter(adapter);

            // The swipe handler is set up only when there are items to swipe.
            initSwipe();

        } else {

            if (ui_rvrecents != null)
                ui_rvrecents.setVisibility(View.GONE);

            ui_llnohistory.setVisibility(View.VISIBLE);
        }


    }

    private void initSwipe(){
        // Zero drag directions and LEFT as the only swipe direction, so items can be swiped left
        // but never dragged to reorder.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position indexes recentList, which still matches the adapter at swipe time
                // because setHistoryList has not yet replaced either.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {

                    JustForLaughsData.instance().deleteRecentLog(recentList.get(position));
                    setHistoryList();
                    // This notifies the adapter that setHistoryList has just created and attached.
                    adapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // For a row 150 px tall, width is 50, so the icon fills a 50 by 50 square
                    // whose right edge sits 50 px from the row's right edge, with 50 px above and
                    // below it.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    p.setColor(Color.parseColor("#D32F2F"));
                    // dX is negative during a left swipe, so this rectangle runs from right plus
                    // dX to the right edge and widens as the item slides away.
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2*width , (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon,null,icon_dest,p);
                }

                // The background is drawn first; super then moves the item itself over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The previous handler is detached, so each reload leaves a single one on the list.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(ui_rvrecents);
    }


}
