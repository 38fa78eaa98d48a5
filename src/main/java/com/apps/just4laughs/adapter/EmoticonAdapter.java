/*
 * Lays out emoticons two per RecyclerView row: row p shows list index 2p on top and 2p+1 at the
 * bottom, with Glide loading each image. Binding a row starts a DownloadSoundFile task for each
 * sound of that row not yet found under .just4laughs/Sounds. Tapping an icon while CallingActivity
 * is not paused and emoticons are enabled animates it and plays its sound, but only if the file is
 * already on disk. setEmoticonList must be called before the adapter is counted or bound, because
 * getItemCount and the download loop use the list without a null check.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.DownloadSoundFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmoticonAdapter extends RecyclerView.Adapter<EmoticonAdapter.EmoticonInfoHolder>
{
    private ArrayList<Emoticon> emoticonDataList;
    private Context ctx;
    private int selectedPos;
    /**
     * Starts false, so taps are ignored until setEmoticonsEnabled(true) is called.
     */
    private boolean isEmoticonsEnabled = false;
    private String TAG = "EmoticonAdapter::";
    private DebugLogManager logManager;
    private boolean isBgAppliedFirstTime = false;
    private AppSharedPrefs appSharedPreferences;
    private Drawable downloadedDrawable;

    public EmoticonAdapter(Context ctx)
    {
        this.ctx = ctx;
        appSharedPreferences = AppSharedPrefs.getInstance();
        logManager = DebugLogManager.getInstance();
    }

    public class EmoticonInfoHolder extends RecyclerView.ViewHolder
    {
        ImageView callo_calling_emoticon_icon,callo_calling_emoticon_iconbottom;

        public EmoticonInfoHolder(View view)
        {
            super(view);

            callo_calling_emoticon_icon = view.findViewById(R.id.emoticon_icon);
            callo_calling_emoticon_iconbottom = view.findViewById(R.id.emoticon_bottomicon);
        }
    }

    public void setEmoticonsEnabled(boolean isEnabled)
    {
        isEmoticonsEnabled = isEnabled;
    }

    public void setEmoticonList(List<Emoticon> emoticonList)
    {
        // The adapter keeps its own copy, so later changes to the caller's list are not seen until
        // this is called again; a null list throws here.
        emoticonDataList = new ArrayList<>(emoticonList);
    }

    public void setSelected(int selectedPos)
    {
        this.selectedPos = selectedPos;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Making every position its own view type means a holder is never reused for another row,
        // so each row gets its own holder.
        return position;
    }

    @Override
    public EmoticonInfoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoticon_adapter_layout, parent, false);
        return new EmoticonInfoHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final EmoticonInfoHolder holder, final int position)
    {
       // each row shows two emoticons: one on top, one on the bottom
       if(emoticonDataList != null)
       {
           // For example, with 5 emoticons row 2 shows index 4 on top; index 5 does not exist, so
           // the bottom icon is left as it is.
           if(emoticonDataList.size() > position*2)
           {
               Emoticon emoticonData = emoticonDataList.get(position*2);
               if(emoticonData != null)
               {
                   if(emoticonData.getImage_url() != null && !emoticonData.getImage_url().contentEquals(""))
                   {
                       RequestBuilder<Drawable> request = Glide.with(ctx)
                               .load(emoticonData.getImage_url())
                               .placeholder(R.drawable.image_default_profile);

                       request.into(holder.callo_calling_emoticon_icon);
                   }else
                   {
                       // An item without an image URL shows the default image, with no placeholder
                       // step.
                       Glide.with(ctx)
                               .load(R.drawable.image_default_profile)
                               .into(holder.callo_calling_emoticon_icon);
                   }
               }
           }

           if(emoticonDataList.size() > (position*2)+1)
           {
               Emoticon emoticonData_second = emoticonDataList.get((position*2)+1);
               if(emoticonData_second != null)
               {
                   if(emoticonData_second.getImage_url() != null && !emoticonData_second.getImage_url().contentEquals(""))
                   {
                       RequestBuilder<Drawable> request = Glide.with(ctx).load(emoticonData_second.getImage_url())
                               .placeholder(R.drawable.image_default_profile);
                       request.into(holder.callo_calling_emoticon_iconbottom);
                   }else
                   {
                       Glide.with(ctx)
                               .load(R.drawable.image_default_profile)
                               .into(holder.callo_calling_emoticon_iconbottom);
                   }
               }
           }
       }

        // downloads the sounds of both emoticons of the row that are not on disk yet
        for (int i = position*2; i < emoticonDataList.size() && i <= (position*2)+1; i++)
        {
            // The loop covers indices 2p and 2p+1 and stops at the end of the list; sounds with no
            // URL are skipped.
            String emoticonUrl = emoticonDataList.get(i).getSound_url();
            if (emoticonUrl == null || emoticonUrl.contentEquals(""))
                continue;
            // The file name keeps its leading slash, so ".../laugh.mp3" gives "/laugh.mp3";
            // changeSoundEffect derives the name the same way, so both look up the same file.
            String filename = emoticonUrl.substring(emoticonUrl.lastIndexOf("/"));
            if (AppHelper.getInstance().isFileExist(filename, ".just4laughs/Sounds") == null)
                new DownloadSoundFile().execute(emoticonUrl);
        }

        //set click listeners
        holder.callo_calling_emoticon_iconbottom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while the static paused flag on CallingActivity is set.
                if(!CallingActivity.isPaused)
                {
                    if(isEmoticonsEnabled)
                    {
                        // A last row with only one emoticon has no bottom item, so tapping its
                        // bottom icon does nothing.
                        if(emoticonDataList.size() > (position*2)+1)
                        {
                            Emoticon emoticonData = emoticonDataList.get((position * 2) + 1);

                            AppHelper.getInstance().animateIcon(holder.callo_calling_emoticon_iconbottom, ctx);
                            changeSoundEffect(emoticonData);
                        }
                    }else
                    {
                        // When emoticons are disabled, the first tap removes both listeners of
                        // this row; they come back only when the row is bound again.
                        holder.callo_calling_emoticon_icon.setOnClickListener(null);
                        holder.callo_calling_emoticon_iconbottom.setOnClickListener(null);
                    }
                }
            }
        });

        holder.callo_calling_emoticon_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!CallingActivity.isPaused)
                {
                    if(isEmoticonsEnabled)
                    {
                        if(emoticonDataList.size() > (position*2))
                        {
                            Emoticon emoticonData = emoticonDataList.get((position * 2));

                            AppHelper.getInstance().animateIcon(holder.callo_calling_emoticon_icon, ctx);
                            changeSoundEffect(emoticonData);
                        }
                    }else
                    {
                        holder.callo_calling_emoticon_icon.setOnClickListener(null);
                        holder.callo_calling_emoticon_iconbottom.setOnClickListener(null);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        logManager.logsForDebugging(TAG, "::::"+((emoticonDataList.size()/2)+emoticonDataList.size()%2));
        // Rows are the item count divided by two, rounded up: 5 items give 2 + 1 = 3 rows and 4
        // give 2 + 0 = 2.
        return (emoticonDataList.size()/2)+emoticonDataList.size()%2;
    }

    /**
     * Plays only a sound that is already on disk; if the download started at bind time has not
     * finished, the tap plays nothing.
     */
    private void changeSoundEffect(Emoticon emoticonData)
    {
        if(emoticonData != null && emoticonData.getSound_url() != null && !emoticonData.getSound_url().contentEquals(""))
        {
            String url = emoticonData.getSound_url();
            String filename = url.substring(url.lastIndexOf("/"));

            File file = AppHelper.getInstance().isFileExist(filename, ".just4laughs/Sounds");
            if (file != null)
            {
                if (!isBgAppliedFirstTime)
                {
                    isBgAppliedFirstTime = true;
                }

                AppHelper.getInstance().playEmoticon(file.getAbsolutePath(), 0);
            }
        }
    }
}
