/*
 * Pages through either every voice or every ambience from the shared data store, picked by the
 * call type given to the constructor. The page count is fixed once in the constructor from the
 * size of the chosen list. Each page is a newly inflated layout whose image Glide loads from the
 * item's image URL. When a voice page matches the voice currently selected in AppHelper, the
 * running CallingActivity is asked to update its icons for that position. Returning POSITION_NONE
 * from getItemPosition makes the pager drop and rebuild every page after notifyDataSetChanged.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class CallingAdapter extends PagerAdapter
{
    private Context mContext;
    List<Voices> mCalloVoiceData;
    List<Ambiences> mCalloAmbienceData;
    Drawable selectedDrawable;
    int count = 0;
    ViewGroup viewGroup;
    private DebugLogManager logManager;
    String TAG = "CallingAdapter::";
    private String callType = "";
    List<Voices> voiceList;
    List<Ambiences> ambienceList;
    AppSharedPrefs appSharedPreferences;
    String packageName;

    /**
     * callType must not be null because equalsIgnoreCase is called on it; "voice" in any letter
     * case selects voices, and any other value selects ambiences.
     */
    public CallingAdapter(Context context, String callType) {
        mContext = context;
        packageName = mContext.getPackageName();

        voiceList = JustForLaughsData.instance().getAllVoices();
        ambienceList = JustForLaughsData.instance().getAllAmbiences();
        logManager = DebugLogManager.getInstance();
        this.callType = callType;

        if(callType.equalsIgnoreCase("voice"))
        {
            // The count is read only here, so a list that grows or shrinks later keeps the old
            // page count.
            count = voiceList.size();
        }else count = ambienceList.size();

        appSharedPreferences = AppSharedPrefs.getInstance();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys and
        // re-instantiates all pages instead of keeping them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RequestBuilder<Drawable> request;
        // The layout is inflated without a parent and is attached to the container at the end of
        // this method.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.calling_voices_layout, null);
        viewGroup = container;

        ImageView voice_image = (ImageView) layout.findViewById(R.id.voice_image);
        if(callType.equalsIgnoreCase("voice"))
        {
            if (voiceList != null)
            {
                Voices voiceData = voiceList.get(position);

                if(voiceData != null)
                {
                    Voices selectedVoice = AppHelper.getInstance().selectedVoice;
                    if(selectedVoice != null && selectedVoice.getName() != null && !selectedVoice.getName().isEmpty())
                    {
                        // The match ignores case, and it runs whenever this page is instantiated,
                        // which can happen for neighbouring pages the pager builds ahead of time.
                        // CallingActivity.getInstance() must not be null at that moment.
                        if(voiceData.getName().equalsIgnoreCase(selectedVoice.getName()))
                        {
                            CallingActivity.getInstance().updateIcons(position);
                        }
                    }

                    String voiceimage_url = voiceData.getImage_url();
                    // Null, empty and the literal text "null" all skip the load, so the image view
                    // keeps whatever the layout gives it.
                    if (voiceimage_url != null && !voiceimage_url.equalsIgnoreCase("null") && !voiceimage_url.contentEquals(""))
                    {
                        // mContext must be a CallingActivity for this cast. The load is skipped
                        // while that activity is finishing.
                        if (!((CallingActivity)mContext).isFinishing())
                        {
                            request = Glide.with(mContext)
                                    .load(voiceData.getImage_url())
                                    .placeholder(R.drawable.placeholder_character);
                            request.into(voice_image);
                        }
                    }
                }
            }
        }else
        {
            if (ambienceList != null)
            {
                Ambiences ambienceData = ambienceList.get(position);

                if(ambienceData != null)
                {
                    String ambienceImage_url = ambienceData.getImage_url();
                    // Only null and empty URLs are skipped here, and a different placeholder is
                    // used than for voices.
                    if (ambienceImage_url != null && !ambienceImage_url.contentEquals(""))
                    {
                        request = Glide.with(mContext)
                                .load(ambienceImage_url)
                                .placeholder(R.drawable.image_default_profile);
                        request.into(voice_image);
                    }
                }
            }
        }

        voice_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        // The page is added to the container before it is returned, and destroyItem removes it
        // again.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        // This cast holds because instantiateItem returns the inflated view as the page object.
        container.removeView((View) view);
    }
}
