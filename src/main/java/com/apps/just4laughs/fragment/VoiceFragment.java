/*
 * Shows the app's voices as swipeable pages with a row of dot indicators, and runs a bottom panel
 * for an echo test of the voice selected in AppHelper. onCreateView loads the voices from
 * JustForLaughsData into a list that the pager's adapter shares, and builds the pager and dots.
 * The echo panel opens only when AppHelper holds a named voice; HomeActivity handles screen-on,
 * tab locking and stopping the echo. The public methods assume onCreateView has already run,
 * because every view field is assigned there. onAttach requires the host activity to implement
 * HomeCallback.
 */
package com.apps.just4laughs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.adapter.HomeVoicesAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import observer.HomeCallback;

public class VoiceFragment extends Fragment {

    /**
     * Prefix for the debug log lines written by the pager listener.
     */
    private String TAG = "VoiceFragment::";
    private RecyclerView uiRv_voiceList;
    private LinearLayout uill_dotsindicator;
    /**
     * The adapter holds this same list, so updateVoiceList refills it in place instead of
     * assigning a new list.
     */
    private List<Voices> voicesList;
    private ImageView[] iv_dotsIndicator;
    /**
     * Last selected page; setupPager returns the pager to it each time it reinstalls the adapter.
     */
    private int current_index = 0;
    private HomeCallback mCallback;
    /**
     * Static reference to the fragment whose view was created most recently; it stays null until
     * onCreateView runs.
     */
    private static VoiceFragment instance;
    private HomeVoicesAdapter voicesAdapter;
    private ViewPager voicesPager;

    private TextView uiTv_bottomtest;
    private TextView uiTv_titlebottom;
    private LinearLayout uiLlbottomsoundtest;
    private ImageView uiiv_closebottomview;
    private ProgressBar uipb_bottomtest;
    private ImageView uiGif_echoivTest;
    private ImageView uiIv_bottomtest;
    private RelativeLayout uiLL_callBottomSheet;
    private FirebaseAnalytics mFirebaseAnalytics;

    private JustForLaughsData justForLaughsData;

    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;

    private Animation fade_in, fade_out;

    private void setInstance(VoiceFragment voiceFragment) {
        VoiceFragment.instance = voiceFragment;
    }

    public static VoiceFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_homevoices, container, false);
        setInstance(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());

        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();

        voicesPager = rootView.findViewById(R.id.voices_vp);
        voicesPager.setClipToPadding(false);

        uiTv_bottomtest = rootView.findViewById(R.id.bottomsheet_bottomtesttv);
        uiTv_titlebottom = rootView.findViewById(R.id.bottomsheet_title_tv);
        uiLlbottomsoundtest = rootView.findViewById(R.id.bottomvoicetestlayout);
        uiiv_closebottomview = rootView.findViewById(R.id.iv_closebottomview);
        uipb_bottomtest = rootView.findViewById(R.id.bottomsheetBottom_progress);
        uiGif_echoivTest = rootView.findViewById(R.id.bottomsheet_sound_gif);
        uiIv_bottomtest = rootView.findViewById(R.id.bottomsheet_bottomtestiv);
        uiLL_callBottomSheet = rootView.findViewById(R.id.bottomsheetvoice_call_ll);

        // Side padding of an eighth of the screen width lets neighbouring pages peek in
        int scrWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: on a screen 1080 px wide, 1080 * 0.25 / 2 gives 135 px of padding on each side,
        // and integer division gives a page margin of 67 px.
        int padding = (int) (((scrWidth * 0.25) / 2));
        voicesPager.setPadding(padding, 0, padding, 0);
        voicesPager.setPageMargin(padding / 2);

        uill_dotsindicator = rootView.findViewById(R.id.viewPagerCountDots);

        JustForLaughsData data = JustForLaughsData.instance();

        voicesList = new ArrayList<>();

        voicesList = data.getAllVoices();
        voicesAdapter = new HomeVoicesAdapter(voicesList);

        setupPager();

        // Reloads the list and runs setupPager again, so the adapter and current page are set once
        // more after the call above.
        updateVoiceList();
        addBottomDots(0);
        setClickListeners();

        return rootView;
    }

    private void setClickListeners() {

        uiLL_callBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow after the permission check belongs to HomeActivity.
                HomeActivity.getInstance().checkForAllPermission();
            }
        });
    }

    /**
     * Hides the panel at once, with no animation, no analytics and no clearing of the selection,
     * unlike closeBottomSoundTestView.
     */
    public void setBottomVisiblityGone() {
        uiLlbottomsoundtest.setVisibility(View.GONE);
    }

    /**
     * True shows the progress bar in place of the wave image; false shows the waves and sets the
     * title to the "speak" string.
     */
    public void changeEchoState(boolean mState) {
        if (mState) {
            uipb_bottomtest.setVisibility(View.VISIBLE);
            uiGif_echoivTest.setVisibility(View.GONE);
        } else {
            uipb_bottomtest.setVisibility(View.GONE);
            uiGif_echoivTest.setVisibility(View.VISIBLE);
            uiTv_titlebottom.setText(getActivity().getString(R.string.speak));
        }
    }

    /**
     * Returns the panel to its idle state. The label goes back to the test text, so the next tap
     * on the microphone starts the echo instead of stopping it.
     */
    public void resetBottomTestView() {
        uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test1);
        uipb_bottomtest.setVisibility(View.GONE);
        uiTv_bottomtest.setText(getActivity().getString(R.string.test_bottom));
        uiGif_echoivTest.setVisibility(View.GONE);

        if (AppHelper.getInstance().selectedVoice != null)
            uiTv_titlebottom.setText(AppHelper.getInstance().selectedVoice.getName());
    }

    /**
     * Opens only when the selected voice has a non-empty name; otherwise it shows a generic error
     * toast and changes nothing.
     */
    public void openBottomSoundTestView() {

        if (AppHelper.getInstance().selectedVoice!=null && AppHelper.getInstance().selectedVoice.getName()!=null && !AppHelper.getInstance().selectedVoice.getName().isEmpty()) {
            HomeActivity.getInstance().keepScreenOn();
            fade_in = AnimationUtils.loadAnimation(HomeActivity.getInstance(), R.anim.fade_in);
            uiLlbottomsoundtest.setAnimation(fade_in);
            HomeActivity.getInstance().disableTabCLick();
            uiLlbottomsoundtest.setVisibility(View.VISIBLE);

            uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test_stop1);
            uipb_bottomtest.setVisibility(View.VISIBLE);
            // This is the only place in the panel code that checks getActivity for null; the other
            // setText calls assume the fragment is attached.
            if(getActivity()!=null)
            uiTv_bottomtest.setText(getActivity().getString(R.string.stop));
            uiGif_echoivTest.setVisibility(View.GONE);
            uiTv_titlebottom.setText(AppHelper.getInstance().selectedVoice.getName());

            tPartyAnalytics.echoTest("voice", AppHelper.getInstance().selectedVoice.getName());

            // The voice name becomes part of the event name; a voice named "Robot" logs
            // "voice_echo_test:Robot".
            mFirebaseAnalytics.logEvent("voice_echo_test" + ":" + AppHelper.getInstance().selectedVoice.getName(), null);
            // The animated waves are loaded into an image that stays hidden until
            // changeEchoState(false) shows it.
            Glide.with(this)
                    .load(R.raw.waves)
                    .into(uiGif_echoivTest);
            // setOnClickListener replaces any earlier listener, so opening the panel again does
            // not stack handlers.
            uiiv_closebottomview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomSoundTestView();
                }
            });

            uiIv_bottomtest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Running or idle is read from the label text, not from a flag. setTestView
                    // and resetBottomTestView must keep writing exactly these strings, or the
                    // toggle breaks.
                    if (uiTv_bottomtest.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.stop))) {
                        HomeActivity.getInstance().stopEcho();
                        resetBottomTestView();
                    } else {
                        // Starting goes through AppHelper and stopping goes through HomeActivity;
                        // setTestView switches the label so the next tap stops.
                        AppHelper.getInstance().startEcho();
                        setTestView();
                    }
                }
            });
        }else {
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.error_generic),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * If any step throws, the exception is printed and the remaining steps are skipped. For
     * example, the tabs would stay disabled.
     */
    public void closeBottomSoundTestView() {
        try {
            // Analytics are sent only when a named voice is selected; closing still goes ahead
            // without one.
            if (AppHelper.getInstance().selectedVoice != null && AppHelper.getInstance().selectedVoice.getName() != null) {
                appEventAnalytics.echoClose("voice", AppHelper.getInstance().selectedVoice.getName());
                tPartyAnalytics.echoClose("voice", AppHelper.getInstance().selectedVoice.getName());
            }
            HomeActivity.getInstance().keepScreenOff();
            HomeActivity.getInstance().stopEcho();
            fade_out = AnimationUtils.loadAnimation(HomeActivity.getInstance(), R.anim.fade_out);
            uiLlbottomsoundtest.setAnimation(fade_out);
            uiLlbottomsoundtest.setVisibility(View.GONE);
            HomeActivity.getInstance().enableTabCLick();
            // Clearing the selection means a later openBottomSoundTestView shows the error toast
            // until a voice is chosen again.
            AppHelper.getInstance().setSelectedBackgroundSound(null);
            AppHelper.getInstance().setSelectedVoice(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the same running state as openBottomSoundTestView, without touching the title or the
     * listeners.
     */
    public void setTestView() {
        uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test_stop1);
        uipb_bottomtest.setVisibility(View.VISIBLE);
        uiTv_bottomtest.setText(getActivity().getString(R.string.stop));
        uiGif_echoivTest.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each call sets the adapter again and adds one more page-change listener to the pager.
     */
    private void setupPager() {
        if (voicesPager != null) {
            voicesPager.setAdapter(voicesAdapter);
            voicesPager.setCurrentItem(current_index);
            addBottomDots(0);
            voicesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The selected page is saved so that later calls to setupPager keep it.
                    current_index = position;
                    DebugLogManager.getInstance().logsForDebugging(TAG, "onPageSelected:" + position);
                    addBottomDots(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    DebugLogManager.getInstance().logsForDebugging(TAG, "onPageScrollStateChanged:" + state);
                    int i = current_index;
                    if (current_index == (voicesList.size())) {
                    } else {
                    }
                }
            });
        }
    }

    /**
     * Example with four voices and currentPage 2: dot 2 gets the active drawable and dots 0, 1 and
     * 3 get the inactive one. A page outside the range leaves every dot inactive.
     */
    private void addBottomDots(int currentPage) {
        try {
            // The dots are built, one per voice, when the layout does not hold one dot per voice
            // (first call, a new view, or a list that changed size). Other calls only recolour them.
            if (iv_dotsIndicator == null || uill_dotsindicator.getChildCount() != voicesList.size()) {
                iv_dotsIndicator = new ImageView[voicesList.size()];
                uill_dotsindicator.removeAllViews();
                for (int i = 0; i < iv_dotsIndicator.length; i++) {
                    iv_dotsIndicator[i] = new ImageView(getContext());
                    iv_dotsIndicator[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.inactive_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so the dots are 20 px apart whatever the screen
                    // density.
                    params.setMargins(10, 0, 10, 0);
                    uill_dotsindicator.addView(iv_dotsIndicator[i], params);
                }
            }
            for (int i = 0; i < iv_dotsIndicator.length; i++) {
                if (i == currentPage) {
                    iv_dotsIndicator[i].setImageDrawable(ContextCompat.getDrawable(MyAppContext.getInstance(), R.drawable.active_dot));
                } else {
                    iv_dotsIndicator[i].setImageDrawable(ContextCompat.getDrawable(MyAppContext.getInstance(), R.drawable.inactive_dot));
                }
            }
        } catch (Exception e) {
            // Errors are printed and ignored, so a failure leaves the dots as they were.
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a host that does not implement HomeCallback throws a ClassCastException
            // with this message, so the fragment can live only in such an activity.
            mCallback = (HomeCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("HomeActivity must implement DashboardCallback");
        }
    }


    /**
     * This needs voicesAdapter from onCreateView; called earlier, it throws a
     * NullPointerException.
     */
    public void updateVoiceList() {
        voicesList.clear();
        justForLaughsData = JustForLaughsData.instance();
        voicesList.addAll(justForLaughsData.getAllVoices());
        voicesAdapter.notifyDataSetChanged();
        setupPager();
    }
}
