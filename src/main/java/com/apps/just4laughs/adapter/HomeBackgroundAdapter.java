/*
 * Shows background ambience sounds as tiles, each with a square icon and a name, and Glide loads
 * each icon from its image URL. The tile size is set once in the constructor from the screen's
 * pixel size, and the ViewHoldder inner class reads it whenever a tile is created. A tap stores
 * the ambience as the selected background sound and clears any selected voice. It then has the
 * BackgroundFragment singleton open its bottom test view and start playback, and the first tile
 * also asks the HomeCallback to move the pager to page 0.
 */
package com.apps.just4laughs.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.fragment.BackgroundFragment;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.bumptech.glide.Glide;

import java.util.List;

import observer.HomeCallback;

public class HomeBackgroundAdapter extends RecyclerView.Adapter<HomeBackgroundAdapter.ViewHoldder> {
    private List<Ambiences> backgroudList;
    private String TAG = "HomeBackgroundAdapter::";
    private DebugLogManager logManager;
    private HomeCallback mCallback;
    /**
     * Twenty percent of the screen's width and height in pixels. setDisplayMetrics sets them in
     * the constructor, before any holder can read them.
     */
    int width,height;

    /**
     * The icon size is read from the display metrics of the screen MyAppContext holds (the home).
     */
    public HomeBackgroundAdapter(List<Ambiences> backgroudList,HomeCallback callback){
        this.backgroudList = backgroudList;
        mCallback = callback;
        logManager = DebugLogManager.getInstance();
        setDisplayMetrics();
    }



    private void setDisplayMetrics(){
        DisplayMetrics dm = MyAppContext.getInstance().getResources().getDisplayMetrics();
        int HEIGHT = dm.heightPixels;
        int WIDTH = dm.widthPixels;
        // Multiplying before dividing matters in integer math, since WIDTH * (20 / 100) would be
        // 0. A 1080 by 1920 screen gives width 216 and height 384.
        width = (WIDTH * 20) / 100;
        height = (HEIGHT * 20) / 100;
        logManager.logsForDebugging(TAG,"width:"+width+"-- height:"+height);
    }


    @Override
    public ViewHoldder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated with the RecyclerView's context, and onBindViewHolder casts that
        // context to Activity for Glide.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycleradapter_homebackground,viewGroup,false);
        return new ViewHoldder(view);
    }

    @Override
    public void onBindViewHolder(ViewHoldder holdder,final int position) {
        final Ambiences background = backgroudList.get(position);
        holdder.uiITv_backgroundname.setText(background.getName());

        // The image load is skipped when the host activity is finishing, because Glide rejects
        // loads against a destroyed Activity.
        Activity host = (Activity) holdder.itemView.getContext();
        if(!host.isFinishing())
            Glide.with(host)
                .load(background.getImage_url())
                .placeholder(R.drawable.image_default_profile)
                .into(holdder.uiIv_backgroundicon);

        holdder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped ambience is stored and any selected voice cleared in the AppHelper
                // singleton before the fragment opens its view and starts the player, so those
                // calls run with this selection in place.
                AppHelper.getInstance().setSelectedBackgroundSound(background);
                AppHelper.getInstance().setSelectedVoice(null);
                BackgroundFragment.getInstance().openBottomSoundtestview();
                BackgroundFragment.getInstance().startbgMediaPlayer();

                // This is the position captured when the row was bound. Only the first tile asks
                // the callback to move the pager to page 0.
                if(position==0) {
                    mCallback.onUpdatePagerAtPos(0);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return backgroudList.size();
    }

    class ViewHoldder extends RecyclerView.ViewHolder{
        ImageView uiIv_backgroundicon;
        TextView uiITv_backgroundname ;
        public ViewHoldder(View itemView){
            super(itemView);
            uiIv_backgroundicon = itemView.findViewById(R.id.recycler_homebackgroundsoundimage);
            // Both sides use height, so the icon is a square whose side is 20% of the screen
            // height, e.g. 384 px on a 1920 px tall screen. It is centred with a 10 px top margin.
            LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(height,height);
            param.gravity = Gravity.CENTER;
            param.topMargin = 10;
            uiIv_backgroundicon.setLayoutParams(param);
            uiITv_backgroundname = itemView.findViewById(R.id.recycler_homebackgroundsoundname);
        }
    }
}
