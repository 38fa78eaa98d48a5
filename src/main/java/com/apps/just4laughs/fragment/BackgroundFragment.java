/*
 * Shows the stored ambience sounds in a two-column grid and runs a bottom test panel that plays
 * the currently selected background sound. openBottomSoundtestview sets up the panel and its
 * buttons. startbgMediaPlayer plays the cached file if one exists, or else streams the URL and
 * downloads it at the same time. initializeMediaPlayer prepares a player asynchronously, and
 * playMedia then swaps the progress bar for the wave animation. All of these methods share the
 * static player, the static fragment reference and AppHelper's selected background sound.
 * stopMedia is called before each new player is built and whenever the panel is reset or closed.
 */
package com.apps.just4laughs.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.adapter.HomeBackgroundAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.DownloadSoundFile;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import observer.HomeCallback;

/**
 * The host activity must implement HomeCallback: onAttach casts the context to it and throws
 * ClassCastException if the cast fails.
 */
public class BackgroundFragment extends Fragment {
    /**
     * Static, so the one player outlives any single fragment instance. stopMedia() releases it and
     * leaves it null.
     */
    private static MediaPlayer bgmediaPlayer;
    /**
     * Assigned in onCreateView, so getInstance() returns the fragment whose view was created most
     * recently, and null until a view has been created.
     */
    private static BackgroundFragment instance;
    private List<Ambiences> backgroundlist;
    private HomeBackgroundAdapter adapter;
    private ImageView uiGif_echoivTest, uiiv_closebottomview, uiIv_bottomtest;
    private Animation fade_in, fade_out;
    private LinearLayout uiLlbottomsoundtest;
    private RelativeLayout uiLL_callBottomSheet;
    private ProgressBar uipb_bottomtest;
    private TextView uiTv_bottomtest, uiTv_titlebottom;
    private RecyclerView uiRv_backgroundList;
    private HomeCallback mCallback;
    private DebugLogManager logManager;
    private String TAG = "BackgroundFragment::";
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;

    private void setInstance(BackgroundFragment instance) {
        BackgroundFragment.instance = instance;
    }

    public static BackgroundFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homebackground, container, false);
        setInstance(this);
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();


        uiLlbottomsoundtest = (LinearLayout) view.findViewById(R.id.bottombgtestlayout);
        uiiv_closebottomview = (ImageView) view.findViewById(R.id.iv_closebottomview);
        uipb_bottomtest = (ProgressBar) view.findViewById(R.id.bottomsheetBottom_progress);
        uiGif_echoivTest = (ImageView) view.findViewById(R.id.bottomsheet_sound_gif);
        uiIv_bottomtest = (ImageView) view.findViewById(R.id.bottomsheet_bottomtestiv);
        uiTv_bottomtest = (TextView) view.findViewById(R.id.bottomsheet_bottomtesttv);
        uiLL_callBottomSheet = (RelativeLayout) view.findViewById(R.id.bottomsheetvoice_call_ll);
        uiTv_titlebottom = (TextView) view.findViewById(R.id.bottomsheet_title_tv);

        backgroundlist = new ArrayList<>();


        // onAttach runs before onCreateView, so mCallback already holds the host activity here.
        // The adapter gets the same list object that updateBackgroundList later refills in place,
        // so that field must not be reassigned.
        adapter = new HomeBackgroundAdapter(backgroundlist, mCallback);
        uiRv_backgroundList = (RecyclerView) view.findViewById(R.id.fragment_backDashBoardRv_list);
        uiRv_backgroundList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        uiRv_backgroundList.setAdapter(adapter);
        updateBackgroundList();
        setClickListeners();
        return view;
    }

    private void setClickListeners() {
        // Tapping the call area stops any test playback, asks HomeActivity to run its permission
        // check and hides the test panel.
        uiLL_callBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMedia();
                HomeActivity.getInstance().checkForAllPermission();
                uiLlbottomsoundtest.setVisibility(View.GONE);

            }
        });
    }

    public void setBottomVisiblityGone() {
        uiLlbottomsoundtest.setVisibility(View.GONE);
    }


    /**
     * Builds a new player for every test, after releasing the previous one. prepareAsync() returns
     * at once, and playback begins only in onPrepared(). Error and completion both stop playback
     * and restore the panel to its idle "test" state.
     */
    private void initializeMediaPlayer(String url) {
        stopMedia();
        bgmediaPlayer = new MediaPlayer();
        bgmediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playMedia();
            }
        });
        bgmediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                logManager.logsForDebugging(TAG, "on media player error-" + what + "extra--" + extra);
                stopMedia();
                resetBottomTestView();
                // Returning false makes MediaPlayer also invoke the completion listener after an
                // error, unless stopMedia() has released the player, which drops its listeners.
                return false;
            }
        });
        bgmediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                logManager.logsForDebugging(TAG, "on media completed" + "-");
                stopMedia();
                resetBottomTestView();
            }
        });
        // The stream type is set before the data source, while the new player has not been
        // prepared yet.
        bgmediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            bgmediaPlayer.reset();
            // The url is either a local file path or a remote URL, depending on which branch of
            // startbgMediaPlayer called this method.
            bgmediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            // After an IOException, prepareAsync is skipped and the player stays allocated until
            // the next stopMedia() call.
            resetBottomTestView();
            return;
        }
        bgmediaPlayer.prepareAsync();
    }

    public void openBottomSoundtestview() {
        HomeActivity.getInstance().keepScreenOn();
        // AppHelper's selected background sound must be set before this method is called, because
        // its name is read here without a null check.
        HomeActivity.getInstance().mFirebaseAnalytics.logEvent("background_test:" + AppHelper.getInstance().selectedbgsound.getName(), null);
        appEventAnalytics.echoTest("bg", AppHelper.getInstance().selectedbgsound.getName());
        tPartyAnalytics.echoTest("bg", AppHelper.getInstance().selectedbgsound.getName());
        fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        uiLlbottomsoundtest.setAnimation(fade_in);
        HomeActivity.getInstance().disableTabCLick();
        // The panel opens in the same state that setTestView sets: stop icon and label, progress
        // bar showing, wave image hidden until playMedia confirms playback.
        uiLlbottomsoundtest.setVisibility(View.VISIBLE);
        uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test_stop1);
        uipb_bottomtest.setVisibility(View.VISIBLE);
        uiTv_bottomtest.setText(getResources().getString(R.string.stop));
        uiGif_echoivTest.setVisibility(View.GONE);
        uiTv_titlebottom.setText(AppHelper.getInstance().selectedbgsound.getName());
        // The animated waves are loaded into the hidden image view ahead of time, so they are
        // ready when playMedia makes the view visible.
        Glide.with(this).load(R.raw.waves).into(uiGif_echoivTest);

        uiiv_closebottomview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMedia();
                closeBottomSoundTestView();
            }
        });

        uiIv_bottomtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle state is read from the label text. If it reads "stop" (compared
                // case-insensitively), a test is running or preparing, so the tap stops it and
                // resets the panel. Any other label starts a new test.
                if (uiTv_bottomtest.getText().toString().equalsIgnoreCase(getString(R.string.stop))) {
                    stopMedia();
                    resetBottomTestView();
                } else {
                    setTestView();
                    startbgMediaPlayer();
                }

            }
        });
    }

    public boolean isFilePresent(String filename) {
        // A null result from isFileExist counts as absent. Otherwise the answer comes from
        // File.exists().
        File file = AppHelper.getInstance().isFileExist(filename, ".just4laughs/Sounds");
        logManager.logsForDebugging(TAG, "isFilePresent()    " + file);
        if (file != null) {
            logManager.logsForDebugging(TAG, "file Not Null");
            return file.exists();
        }
        return false;
    }

    public void Play(String audioFileName) {
        MediaPlayer mp = new MediaPlayer();
        try {
            // An asset is opened through a descriptor with a start offset and length, because the
            // asset can sit inside a larger file. prepare() is synchronous, so start() follows
            // straight after it.
            AssetFileDescriptor descriptor = getContext().getAssets().openFd(audioFileName);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The toast comes after the try block, so it is shown whether or not the asset opened.
        Toast.makeText(getContext(), "Playing audio from Asset directory", Toast.LENGTH_SHORT).show();


    }


    public void startbgMediaPlayer() {

        // A test needs a selected sound with a non-empty audio URL. Otherwise the user sees a
        // generic error toast and the panel returns to idle.
        if (AppHelper.getInstance().selectedbgsound != null && AppHelper.getInstance().selectedbgsound.getAudioUrl() != null && !AppHelper.getInstance().selectedbgsound.getAudioUrl().isEmpty()) {
            String url = AppHelper.getInstance().selectedbgsound.getAudioUrl();
            DebugLogManager.getInstance().logsForDebugging(TAG, "startbgMediaPlayer()   " + url);
            String file = url.substring(url.lastIndexOf('/') + 1);
            File soundFile = AppHelper.getInstance().getSoundFile(file);
            // Play the cached copy if present, otherwise stream it and download it for later
            if (soundFile.exists()) {
                initializeMediaPlayer(soundFile.getPath());
            } else if (AppHelper.getInstance().isInternetOn()) {
                // Streaming and the background download start independently. Playback does not
                // wait for the download, and a later test finds the cached file once it exists.
                initializeMediaPlayer(url);
                downloadFileFromServer(url);
            } else {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                resetBottomTestView();
            }
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            resetBottomTestView();
        }

    }

    private void downloadFileFromServer(String url) {
        new DownloadSoundFile().execute(url);
    }

    private void openMediaPlayerView() {
        // Unlike stopMedia, this stops a playing player without releasing it or clearing the
        // field.
        if (bgmediaPlayer != null && bgmediaPlayer.isPlaying()) {
            bgmediaPlayer.stop();
        }
    }


    /**
     * Only a player that is playing is stopped. Any non-null player is then released and dropped.
     */
    public void stopMedia() {
        if (bgmediaPlayer != null) {
            if (bgmediaPlayer.isPlaying()) {
                logManager.logsForDebugging(TAG, "stop played media called");
                bgmediaPlayer.stop();
            }
            bgmediaPlayer.release();
            logManager.logsForDebugging(TAG, "stop media called");
            bgmediaPlayer = null;
        }
    }

    public void playMedia() {
        // Called from onPrepared. start() is skipped if the player is already playing.
        if (bgmediaPlayer != null && !bgmediaPlayer.isPlaying()) {
            bgmediaPlayer.start();
        }
        // Playback is checked again after start(). Only a playing player swaps the progress bar
        // for the waves; otherwise the panel is reset.
        if (bgmediaPlayer != null && bgmediaPlayer.isPlaying()) {
            uipb_bottomtest.setVisibility(View.GONE);
            uiGif_echoivTest.setVisibility(View.VISIBLE);
        } else {
            resetBottomTestView();
        }
    }


    public void resetBottomTestView() {
        // Player callbacks can arrive after the fragment has been detached, when getActivity()
        // would return null. The isAdded() check skips the UI update in that case.
        if (isAdded()) {
            // Callers often call stopMedia() just before this method. The second call does
            // nothing, because the first one left the player null.
            stopMedia();
            uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test1);
            uipb_bottomtest.setVisibility(View.GONE);
            uiTv_bottomtest.setText(getActivity().getString(R.string.test_bottom));
            uiGif_echoivTest.setVisibility(View.GONE);
        }
    }


    public void closeBottomSoundTestView() {
        stopMedia();
        // The broad catch swallows any exception from these steps, and whatever steps follow the
        // failing one are then skipped.
        try {
            if (AppHelper.getInstance().selectedbgsound != null) {
                appEventAnalytics.echoClose("bg", AppHelper.getInstance().selectedbgsound.getName());
                tPartyAnalytics.echoClose("bg", AppHelper.getInstance().selectedbgsound.getName());
            }
            HomeActivity.getInstance().keepScreenOff();
            // The fade-out is loaded with the HomeActivity instance as its context rather than the
            // fragment's own context.
            fade_out = AnimationUtils.loadAnimation(HomeActivity.getInstance(), R.anim.fade_out);
            uiLlbottomsoundtest.setAnimation(fade_out);
            HomeActivity.getInstance().enableTabCLick();
            uiLlbottomsoundtest.setVisibility(View.GONE);
            // Both selections are cleared on close, so a new background sound must be selected
            // before openBottomSoundtestview is called again.
            AppHelper.getInstance().setSelectedBackgroundSound(null);
            AppHelper.getInstance().setSelectedVoice(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the panel into its "running" look, with the stop icon and label and the progress bar
     * showing, before startbgMediaPlayer builds the player.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (HomeCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DashboardCallback");
        }

    }

    public void updateBackgroundList() {
        // The list is refilled in place with every stored ambience, because the adapter holds this
        // exact list object, and then notifyDataSetChanged rebinds the whole grid.
        backgroundlist.clear();
        backgroundlist.addAll(JustForLaughsData.instance().getAllAmbiences());
        adapter.notifyDataSetChanged();
    }
}
