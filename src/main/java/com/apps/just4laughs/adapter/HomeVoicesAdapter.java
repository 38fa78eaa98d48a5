/*
 * Pages through a list of voices in a ViewPager, and each page shows the voice's name and picture,
 * loaded with Glide, plus a call button and a test button. Each page's view is its own key:
 * instantiateItem inflates, fills and adds the view and returns it, isViewFromObject matches by
 * identity, and destroyItem removes it. The call button makes the page's voice the selected one in
 * AppHelper and has HomeActivity check permissions. The test button, only when online, selects the
 * voice, starts the echo and opens VoiceFragment's bottom sound test view.
 */
package com.apps.just4laughs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.fragment.VoiceFragment;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class HomeVoicesAdapter extends PagerAdapter{
    private List<Voices> voicesList;
    private String TAG = "HomeVoicesAdapter::";
    /**
     * Every page shares this field, and each instantiate and each click overwrites it. The click
     * handlers therefore read their voice again from voicesList by their captured position instead
     * of relying on this field.
     */
    private Voices voice;
    private DebugLogManager logManager;
    private int viewH = 0;
    private int viewW = 0;

    public HomeVoicesAdapter(List<Voices> voicesList) {
        this.voicesList = voicesList;
        logManager = DebugLogManager.getInstance();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public float getPageWidth (int position) {
        // Each page takes 90% of the pager's width, leaving the rest for the edge of the next
        // page.
        return 0.9f;
    }

    @Override
    public int getCount() {
        return voicesList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.recycler_homevoiceadapter,null);

        TextView layoutTxt_VoiceName = view.findViewById(R.id.adapter_voiceName);
        ImageView layoutIcon_Voice = view.findViewById(R.id.adapter_voiceimage);
        RelativeLayout layoutRl_voicetest = view.findViewById(R.id.voice_testll);
        RelativeLayout layoutRl_voicecall = view.findViewById(R.id.voice_call_ll);

        voice = new Voices();


        // Name and picture are filled only when the list has entries; otherwise the page keeps the
        // layout's defaults.
        if (voicesList != null && voicesList.size() > 0) {
            voice = voicesList.get(position);
            layoutTxt_VoiceName.setText(voice.getName());
            String voiceImageUrl = voice.getImage_url();
            logManager.logsForDebugging(TAG,"voiceImageUrl::"+voiceImageUrl);
            Glide.with(container.getContext())
                    .load(voiceImageUrl)
                    .placeholder(R.drawable.placeholder_character)
                    .into(layoutIcon_Voice);
        }

        layoutRl_voicecall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logManager.logsForDebugging(TAG,"voice::"+voicesList.get(position).getName());
                voice = voicesList.get(position);
                AppHelper.getInstance().selectedVoice = null;
                AppHelper.getInstance().setSelectedVoice(null);
                AppHelper.getInstance().setSelectedVoice(voice);
                // The voice is stored before HomeActivity runs its permission check, so the
                // selection is already in place when the check runs.
                HomeActivity.getInstance().checkForAllPermission();

            }
        });

        layoutRl_voicetest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without internet only a toast is shown, and the current selection is left as it
                // was.
                if (AppHelper.getInstance().isInternetOn()) {
                    voice = voicesList.get(position);
                    AppHelper.getInstance().setSelectedVoice(voice);
                    AppHelper.getInstance().startEcho();
                    // VoiceFragment may not exist yet. A failure while opening its view is printed
                    // and swallowed, after the echo has already started.
                    if(VoiceFragment.getInstance() != null) {
                        try {
                            VoiceFragment.getInstance().openBottomSoundTestView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                    Toast.makeText(HomeActivity.getInstance(), HomeActivity.getInstance().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        container.addView(view);
        return view;
    }

    /**
     * Removes the page view, which is the same object instantiateItem returned as the key. The
     * cast requires the container to be a ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
