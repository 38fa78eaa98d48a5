/*
 * Lists languages in a RecyclerView and marks the row whose language code matches the selected id
 * with a check icon and the primary dark text colour. Each row's icon is first chosen from two
 * bundled drawables by name, then replaced by the PNG in assets/languages named after the
 * lower-cased icon code, if that file opens. Tapping a row reports the language to the running
 * LanguageActivity, makes it the selected one and rebinds every row so the check mark moves.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.LanguageActivity;
import com.apps.just4laughs.interfaces.RecyclerViewClickListener;
import com.apps.just4laughs.models.LanguageCodeModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChangeLangAdapter extends RecyclerView.Adapter<ChangeLangAdapter.MyViewHolder> {

    private List<LanguageCodeModel> langSearchModels;
    private List<LanguageCodeModel> langListFiltered;
    private Context context;
    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Compared case-insensitively with each language code and replaced on every tap; it must not
     * be null because equalsIgnoreCase is called on it.
     */
    private String selectedlangId;

    /**
     * Both lists refer to the same list object, so rows come straight from langList.
     */
    public ChangeLangAdapter(Context context, List<LanguageCodeModel> langList, String selectedlangId) {

        this.context = context;
        this.langSearchModels = langList;
        this.langListFiltered = langList;
        this.selectedlangId = selectedlangId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching lets the RecyclerView supply layout
        // params and add the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_change_language_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        final LanguageCodeModel lang = langListFiltered.get(position);

        String lauguage_name=lang.getLanguageName();

        holder.uiTv_langName.setText(lauguage_name);
        // Only the name "en" gets the English drawable and every other name gets the Hindi one;
        // this icon stays only if opening the asset below throws IOException.
        if(lauguage_name.equalsIgnoreCase("en"))
        {
            holder.uiIv_langIcon.setImageDrawable(context.getDrawable(R.drawable.english_lan));
        }else {
            holder.uiIv_langIcon.setImageDrawable(context.getDrawable(R.drawable.hindi_lan));
        }

        // The asset path is built from the icon code, so "EN" becomes "languages/en.png".
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream ims = context.getAssets().open("languages/"+lang.getLanguageIconCode().toLowerCase()+".png")) {
            Drawable d = Drawable.createFromStream(ims, null);
            holder.uiIv_langIcon.setImageDrawable(d);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if(selectedlangId.equalsIgnoreCase(lang.getLanguageCode())) {
            holder.uiImg_selectedImg.setImageResource(R.drawable.check_icon);
            holder.uiTv_langName.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        else {
            // Resource 0 clears the check image. This is needed because holders are recycled, and
            // without it a reused row would keep the previous check mark.
            holder.uiImg_selectedImg.setImageResource(0);
            holder.uiTv_langName.setTextColor(context.getResources().getColor(R.color.colorDarkGraytext));
        }

        // Opens the same asset path again, so the icon shown is the asset image whenever it can be
        // read.
        try (InputStream ims = context.getAssets().open("languages/"+lang.getLanguageIconCode().toLowerCase()+".png")) {
            Drawable d = Drawable.createFromStream(ims, null);
            holder.uiIv_langIcon.setImageDrawable(d);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap does nothing when no LanguageActivity instance exists. Otherwise the
                // activity is told first, then the selection changes and every bound row is
                // redrawn.
                if(LanguageActivity.getInstance() !=null)
                {
                    LanguageActivity.getInstance().languageChanged(lang);
                    selectedlangId = lang.getLanguageCode();
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView uiIv_langIcon;
        private ImageView uiImg_selectedImg;
        public TextView uiTv_langName;

        public MyViewHolder(View view) {
            super(view);

            uiTv_langName = view.findViewById(R.id.recycler_changeLangListTv_name);
            uiImg_selectedImg = view.findViewById(R.id.recycler_changeLangListImg_checkBox);
            uiIv_langIcon = view.findViewById(R.id.recycler_changeLangListIv_icon);
        }
    }

    @Override
    public int getItemCount() {

        // The count comes from the list passed to the constructor, so changes the caller makes to
        // that list show up here.
        return langListFiltered.size();
    }
}
