/*
 * Shows a recharge-balance popup whose title, subtitle and button text come from a
 * RechargeBalanceAlert stored as JSON in shared preferences. It runs inside either HomeActivity or
 * another host, and both the close icon and the button branch on that: in HomeActivity the button
 * opens the recharge screen before removing the popup, elsewhere it goes through RechargeActivity
 * to remove the popup. The host window is blurred from onCreateView until onDestroyView. A static
 * instance lets other classes reach dismiss and showProgressDialog, which drive the progress
 * dialog made in onCreateView.
 */
package com.apps.just4laughs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.RechargeActivity;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.models.RechargeBalanceAlert;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.gson.Gson;

public class RechargeBalanceFragment extends Fragment {


    private String TAG="RechargeBalanceFragment::";

    private static RechargeBalanceFragment instance;
    private DebugLogManager logManager;
    private ProgressDialogCustom progressDialogCustom;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    /**
     * The calling code from preferences with whitespace and one leading plus removed; "+ 44"
     * becomes "+44" and then "44". Here it is only logged.
     */
    private String countryCode = "";
    private RechargeBalanceAlert rechargeBalanceAlert;


    private TextView uiTv_title;
    private TextView uiTv_subtitle;
    private AppCompatButton uiButton_alert;
    private ImageView uiIv_closepopup;

    private void setInstance(RechargeBalanceFragment activity) {
        instance = activity;
    }

    public static RechargeBalanceFragment getInstance() {

        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_recharge_balance, container, false);
        // The blur flag is set on the whole host window, so onDestroyView has to clear it again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setInstance(this);
        this.logManager = DebugLogManager.getInstance();
        this.appEventAnalytics = AppEventAnalytics.getInstance();
        this.tPartyAnalytics = TPartyAnalytics.getInstance();
        this.progressDialogCustom = new ProgressDialogCustom(getContext());
        this.countryCode = AppSharedPrefs.getInstance().getCallingCode();
        this.countryCode = countryCode.replaceAll("\\s", "");
        if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        this.logManager.logsForDebugging(this.TAG, "countryCode::" + countryCode);

        Gson gson = new Gson();
        // Gson yields null for null or empty JSON; then the texts are not set here and the views
        // keep whatever the layout gives them.
        rechargeBalanceAlert = gson.fromJson( AppSharedPrefs.getInstance().getRechargeAlert(),RechargeBalanceAlert.class);


        uiInitialize(view);

        return view;
    }

    private void uiInitialize(View view){

        uiTv_title = (TextView) view.findViewById(R.id.frag_recharge_balance_tv_title);
        uiTv_subtitle = (TextView) view.findViewById(R.id.frag_recharge_balance_tv_subtext);
        uiButton_alert = (AppCompatButton) view.findViewById(R.id.frag_recharge_balance_button);
        uiIv_closepopup = (ImageView) view.findViewById(R.id.frag_recharge_balance_closepopup);


        setClickListeners();

        if(rechargeBalanceAlert!= null){
            loadrechargeBalanceAlertData();
            DebugLogManager.getInstance().logsForDebugging(TAG, "rechargeBalanceFragment::"+rechargeBalanceAlert.getAlerttitle());
        }


    }

    private void loadrechargeBalanceAlertData(){

        uiTv_title.setText(rechargeBalanceAlert.getAlerttitle());
        uiTv_subtitle.setText(rechargeBalanceAlert.getAlertsubtitle());
        uiButton_alert.setText(rechargeBalanceAlert.getAlertbuttontext());


    }

    private void setClickListeners(){

        uiIv_closepopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides which activity gets the close request; any host other than
                // HomeActivity is handled through RechargeActivity.
                if(getContext() instanceof HomeActivity){
                    HomeActivity.getInstance().mFirebaseAnalytics.logEvent("impulse_pop_up_closed",null);
                    HomeActivity.getInstance().removeRechargeFragment();
                }

                else {
                    RechargeActivity.getInstance().removeRechargeFragment();
                }

            }
        });
        // The button's behaviour is fixed once, when the view is built, by the host it is attached
        // to.
        if(getContext() instanceof HomeActivity){
            uiButton_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.getInstance().openRechargeScreen(false);
                    HomeActivity.getInstance().removeRechargeFragment();

                }
            });
        }
        else {
            uiButton_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RechargeActivity.getInstance().removeRechargeFragment();

                }
            });
        }


    }

    /**
     * Hides only the progress dialog; the popup itself stays on screen.
     */
    public void dismiss() {
        if (this.progressDialogCustom != null) {
            this.progressDialogCustom.dismiss();
        }


    }

    public void showProgressDialog(){
        if (progressDialogCustom!= null){
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();
        }
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only when it still points at this fragment, so a newer
        // instance that set itself in the meantime is kept.
        if (instance == this) instance = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the blur set in onCreateView, once the popup is gone.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }
}
