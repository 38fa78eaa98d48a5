/*
 * Hosts a two-page tab pager (contacts first, recents second), a toolbar with back and popup menu,
 * and a dial pad inside the layout that the floating button shows and hides. onCreate must first
 * run updateLanguage, which applies the stored language, sets the layout and calls uiInitialize,
 * so every view field is assigned before the tabs are linked. Pad keys go through onClick, which
 * edits the number field and then calls checkNumberLength to set the clear, save and call buttons.
 * A text watcher looks up a contact name once five characters are typed. Dialling checks the
 * number against the stored user number and then calls checkAndInitiateCall, which opens
 * CallingActivity. onStart checks runtime permissions; on API 23 and up, full grant registers a
 * contacts observer and loads or refreshes the contacts fragment, and a denial shows a snackbar
 * linking to the app settings.
 */
package com.apps.just4laughs.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.ContactsTabPagerAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.fragment.ContactsFragment;
import com.apps.just4laughs.fragment.RecentsFragment;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.CustomViewPager;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import observer.MyContactObserver;

/**
 * The latest created instance is kept in a static field set in onCreate, so other code can reach
 * it through getInstance; nothing here clears it.
 */
public class ContactActivity extends AppCompatActivity implements View.OnClickListener {
    private static ContactActivity instance;
    private String TAG = "ContactActivity::";
    private Toolbar uiToolbar;
    private TabLayout uiTl_tab;
    private CustomViewPager uiVp_viewPager;
    private ImageView uiToolbarBack, uiToolbarMenuImg;
    private TextView uitv_toolbartitle;
    private ProgressDialogCustom progressDialogCustom;
    private DebugLogManager logManager;
    private FloatingActionButton ui_fabkeypad;
    private View uiKeypadView;
    private BottomSheetDialog keypadDialog;
    EditText numEditText;
    TextView uitv_contactname;
    RelativeLayout keypadView;
    ImageView btnclearnum, btnaddnum, btndialerCall;
     /**
      * Both are set only in the call branch of onClick: userName to the looked-up or shown contact
      * name, numToDial to the typed text before a leading plus or zero is removed.
      */
     String userName, numToDial;
    TextView btnzero, btnstar;
    LinearLayout zeroplusLayout;
    private Animation bottomUp, bottomDown;


    private void setInstance(ContactActivity instance) {
        ContactActivity.instance = instance;
    }

    /**
     * Returns null until the first onCreate, and afterwards the most recently created activity,
     * even if that activity has finished.
     */
    public static ContactActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set before anything else, so code reached from the steps below
        // can already find this activity through getInstance.
        setInstance(this);
        logManager = DebugLogManager.getInstance();
        MyAppContext.setInstance(ContactActivity.class.getSimpleName(), this);
        progressDialogCustom = new ProgressDialogCustom(ContactActivity.this);
        // This must come before the tab setup: it inflates the layout and assigns uiTl_tab and
        // uiVp_viewPager, which are still null until it runs.
        updateLanguage();
        // The tab layout is linked before the pager gets its adapter, so setting the adapter in
        // setupViewPager fills in the tabs that its margin loop then walks.
        uiTl_tab.setupWithViewPager(uiVp_viewPager);
        setupViewPager(uiVp_viewPager);
    }

    /**
     * Looks up and configures every view field, then attaches listeners. It needs the content view
     * already set, which is why updateLanguage calls it right after setContentView.
     */
    private void uiInitialize() {
        uiToolbar = findViewById(R.id.contactToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.app_name));
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarMenuImg = uiToolbar.findViewById(R.id.toolbarMenuImg);
        uiToolbarMenuImg.setVisibility(View.VISIBLE);
        uiTl_tab = findViewById(R.id.activity_contactTl_tab);
        uiVp_viewPager = findViewById(R.id.activity_contactVp_viewPager);
        ui_fabkeypad = findViewById(R.id.fab_keypad);
        uiVp_viewPager.setPagingEnabled(true);

        // This inflated layout serves only as the bottom sheet's content. The keypad views found
        // below come from the activity's own layout.
        uiKeypadView = getLayoutInflater().inflate(R.layout.bottomkeypad, null, false);
        keypadView = findViewById(R.id.layout_keypad);
        numEditText = findViewById(R.id.numedittext);
        uitv_contactname = findViewById(R.id.contactnametv);
        btnclearnum = findViewById(R.id.clearnumber);
        btnaddnum = findViewById(R.id.savenumber);
        btndialerCall = findViewById(R.id.dialercallbtn);
        btnzero = findViewById(R.id.btnzero);
        btnstar = findViewById(R.id.btnStar);
        zeroplusLayout = findViewById(R.id.pluszero);
        // The call button starts at 0.4 alpha with no click listener, the same state disableCall
        // produces, until checkNumberLength sees five characters.
        btndialerCall.setAlpha(0.4f);
        keypadDialog = new BottomSheetDialog(this, R.style.DialogStyle);
        // The sheet's window background is made transparent, so only the inflated layout draws.
        keypadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        keypadDialog.setContentView(uiKeypadView);
        // Listeners are attached last, because both methods use the view fields assigned above.
        setOnBtnClickListner();
        setClickListeners();
    }

    /**
     * Short taps on every pad key, and on the clear and save buttons, go to this activity's
     * onClick. Long presses on zero, star and clear are handled separately below.
     */
    private void setOnBtnClickListner() {
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btnStar).setOnClickListener(this);
        findViewById(R.id.pluszero).setOnClickListener(this);
        findViewById(R.id.btnzero).setOnClickListener(this);
        findViewById(R.id.btnhash).setOnClickListener(this);
        zeroplusLayout.setOnClickListener(this);
        btnaddnum.setOnClickListener(this);
        btnclearnum.setOnClickListener(this);

        // A long press empties the number and the name, hides clear and save and disables calling.
        // Returning true consumes the press, so no short click follows.
        btnclearnum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numEditText.setText("");
                uitv_contactname.setText("");
                btnclearnum.setVisibility(View.INVISIBLE);
                btnaddnum.setVisibility(View.INVISIBLE);
                disableCall();
                return true;
            }
        });

        // A long press on zero rebuilds the text with a trailing plus. Only the clear button is
        // shown here; checkNumberLength is not called, so the save and call states are not
        // recomputed.
        btnzero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = numEditText.getText().toString() + "+";
                numEditText.setText(num);
                btnclearnum.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // onClick has no case for the star key's id, so only this long press enters a star.
        btnstar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = numEditText.getText().toString() + "*";
                numEditText.setText(num);
                btnclearnum.setVisibility(View.VISIBLE);
                return true;
            }
        });

        zeroplusLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = numEditText.getText().toString() + "+";
                numEditText.setText(num);
                btnclearnum.setVisibility(View.VISIBLE);
                return true;
            }
        });


    }

    private void setClickListeners() {
        uiVp_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                logManager.logsForDebugging(TAG, "onPageSelected::" + position);
                // Position 1 is the recents page, the second fragment added in setupViewPager, so
                // the soft keyboard is hidden when that tab is selected.
                if (position == 1) {
                    AppHelper.getInstance().hideSoftKeyboard(ContactActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog dismissal is posted to the UI thread, so it runs after this
                // click handler returns.
                ContactActivity.this.finish();
                dismiss();
            }
        });

        uiToolbarMenuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUpMenu();
            }
        });

        ui_fabkeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeypadbottomDialog();
            }
        });

        // Every change to the field, including append and setText from the pad, runs this watcher
        // synchronously. onClick then calls checkNumberLength after it, so when no name is shown
        // the save button's visibility set here is overridden.
        numEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: at "1234" the save button is shown and the name cleared; the fifth key,
                // giving "12345", hides save and looks up a name for the number.
                if (!numEditText.getText().toString().isEmpty()
                        && numEditText.getText().toString().length() >= 5) {
                    String num = numEditText.getText().toString();
                    btnaddnum.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // The request uses code 110, but onRequestPermissionsResult handles only
                        // 223, so the name shown stays as it was for this keystroke.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 110);
                    } else {
                        String displayName = ContactManager
                                .getInstance().getContactbyNumber(num);
                        uitv_contactname.setText(displayName);
                    }

                } else {
                    btnaddnum.setVisibility(View.VISIBLE);
                    uitv_contactname.setText("");
                }

            }
        });
    }

    /**
     * Clear deletes every recent call log row in the database and reloads the recents list;
     * refresh reloads the contacts list. Both reach the fragments through their static
     * getInstance, so they act on the last created fragment of each type.
     */
    private void openPopUpMenu() {

        PopupMenu popup = new PopupMenu(ContactActivity.this,
                uiToolbarMenuImg);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.clearlogs_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.clearItem:
                        JustForLaughsData.instance().deleteAllRecentLog();
                        RecentsFragment.getInstance().setHistoryList();
                        break;
                    case R.id.refreshItem:
                        ContactsFragment.getInstance().loadContactsList();
                        break;
                }
                // True is returned for any item, so every click counts as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Toggles the inline keypad layout, not the bottom sheet dialog. The floating button's icon
     * swaps between the keypad and user icons to match the state.
     */
    private void openKeypadbottomDialog() {
        if (keypadView.isShown()) {
            ui_fabkeypad.setImageDrawable(getDrawable(R.drawable.ic_keypad));
            bottomDown = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // The entered number is reset when the pad closes, so reopening it starts empty.
            resetKeypadView();
            keypadView.setAnimation(bottomDown);
            keypadView.setVisibility(View.GONE);
        } else {
            ui_fabkeypad.setImageDrawable(getDrawable(R.drawable.user_icon));
            bottomUp = AnimationUtils.loadAnimation(this, R.anim.fragment_fade_enter);
            keypadView.setAnimation(bottomUp);
            keypadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setText("") fires the watcher, which makes the save button visible, so hiding save must come
     * after it.
     */
    private void resetKeypadView() {
        numEditText.setText("");
        uitv_contactname.setText("");
        btnclearnum.setVisibility(View.GONE);
        btnaddnum.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bottom sheet is closed whenever the activity stops.
        if (keypadDialog != null) keypadDialog.dismiss();
    }

    /**
     * Contacts are added first and recents second; onPageSelected relies on recents being position
     * 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        ContactsTabPagerAdapter adapter = new ContactsTabPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ContactsFragment(),
                getResources().getString(R.string.contacts_txt));
        adapter.addFrag(new RecentsFragment(),
                getResources().getString(R.string.recents));
        viewPager.setAdapter(adapter);

        for (int i = 0; i < uiTl_tab.getTabCount(); i++) {
            // The TabLayout's first child is the strip holding one view per tab. Each tab view's
            // params are cast to margin params and get 10 pixels above and below.
            View tab = ((ViewGroup) uiTl_tab.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(0, 10, 0, 10);
            tab.requestLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The permissions that checkForAllPermission checks one by one on API 23 and up.
     */
    private static String[] PERMISSIONS_ALL = RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS;
    /**
     * Sent with the permission request in checkForAllPermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 223;

    /**
     * Request code used when the snackbar action opens the app settings screen.
     */
    private static final int CODE_SETTINGS_PERMISSION = 332;
    private Snackbar snackBar;

    /**
     * Opens the system insert-contact screen with the typed number filled in as the phone field.
     * The save button is the only caller here.
     */
    public void addContactIntent() {

        Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
        addContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, numEditText.getText());
        startActivity(addContactIntent);
    }

    /**
     * With no contact name shown, it sets all three buttons: clear is visible from one character,
     * and save and call are enabled from five. With a name shown, only the call state changes.
     * Example: "0123" shows clear, hides save and disables call; "01234" shows save and enables
     * call.
     */
    private void checkNumberLength() {
        int len = numEditText.getText().length();

        if (uitv_contactname.getText().toString().isEmpty()) {
            if (len > 0) {
                btnclearnum.setVisibility(View.VISIBLE);
            } else {
                btnclearnum.setVisibility(View.INVISIBLE);
            }

            if (len >= 5) {
                btnaddnum.setVisibility(View.VISIBLE);
                enableCall();
            } else {
                btnaddnum.setVisibility(View.INVISIBLE);
                disableCall();
            }
        } else {
            if (len >= 5) {
                enableCall();
            } else {
                disableCall();
            }
        }
    }

    private void enableCall() {
        // The call button is routed to onClick only while enabled. disableCall removes the
        // listener, so taps on the dimmed button do nothing.
        btndialerCall.setOnClickListener(this);
        btndialerCall.setAlpha(1f);
    }

    private void disableCall() {
        btndialerCall.setOnClickListener(null);
        btndialerCall.setAlpha(0.4f);
    }

    /**
     * Digit keys append to the field; hash rebuilds the text. Both fire the watcher, and each case
     * then recomputes the button states.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                numEditText.append("1");
                checkNumberLength();
                break;
            case R.id.btn2:
                numEditText.append("2");
                checkNumberLength();
                break;
            case R.id.btn3:
                numEditText.append("3");
                checkNumberLength();
                break;
            case R.id.btn4:
                numEditText.append("4");
                checkNumberLength();
                break;
            case R.id.btn5:
                numEditText.append("5");
                checkNumberLength();
                break;
            case R.id.btn6:
                numEditText.append("6");
                checkNumberLength();
                break;
            case R.id.btn7:
                numEditText.append("7");
                checkNumberLength();
                break;
            case R.id.btn8:
                numEditText.append("8");
                checkNumberLength();
                break;
            case R.id.btn9:
                numEditText.append("9");
                checkNumberLength();
                break;
            // A short tap on the plus/zero key enters a zero, the same as the zero key; the plus
            // comes from its long press.
            case R.id.pluszero:
                numEditText.append("0");
                checkNumberLength();
                break;
            case R.id.btnhash:
                String num1 = numEditText.getText().toString() + "#";
                numEditText.setText(num1);
                checkNumberLength();
                break;
            case R.id.btnzero:
                numEditText.append("0");
                checkNumberLength();
                break;
            case R.id.clearnumber:
                if (numEditText.getText().toString().equalsIgnoreCase("") || !numEditText.getText().toString().isEmpty()) {
                    String text = numEditText.getText().toString();
                    // The length guard leaves an empty field as it is. Otherwise the last
                    // character is dropped: "12345" becomes "1234", and checkNumberLength then
                    // disables calling.
                    String oriString = (text.length() > 0) ? text.substring(0, text.length() - 1) : text;
                    numEditText.setText(oriString);
                    checkNumberLength();
                }

                break;

            case R.id.dialercallbtn:

                // Same five-character minimum that checkNumberLength uses to enable the button.
                if (!numEditText.getText().toString().isEmpty()
                        && numEditText.getText().toString().length() >= 5) {
                    String num2 = numEditText.getText().toString();
                    // The name starts empty. Below API 23, and when permission is missing, no
                    // lookup runs, and the dial still goes ahead with the name shown on screen, if
                    // any.
                    String name = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = checkSelfPermission(Manifest.permission.READ_CONTACTS);

                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 110);
                        } else {
                            name = ContactManager
                                    .getInstance().getContactbyNumber(num2);
                        }
                    }

                    // A null lookup result stops the call; an empty one falls back to the name on
                    // screen.
                    if (name != null) {
                        if (name.isEmpty()
                                && !uitv_contactname.getText().toString().isEmpty()) {
                            name = uitv_contactname.getText().toString();
                        }
                        userName = name;
                        String updatednum = numEditText.getText().toString();
                        numToDial = updatednum;
                        // A leading plus and then one leading zero are removed, only for the
                        // own-number comparison: "+0123456" becomes "0123456" and then "123456".
                        // numToDial keeps the raw text that is dialled.
                        if (updatednum.startsWith("+")) {
                            updatednum = updatednum.substring(1);
                        }

                        if (updatednum.startsWith("0")) {
                            updatednum = updatednum.substring(1);
                        }
                        // The test is contains, not equals, so any typed number that includes the
                        // stored user number as a substring shows the same-number alert instead of
                        // calling.
                        if (updatednum.contains(AppSharedPrefs.getInstance().getUserMsisdn())) {
                            logManager.logsForDebugging(TAG, "updatednum::" + updatednum +
                                    " & UserMsisdn:" + AppSharedPrefs.getInstance()
                                    .getUserMsisdn());
                            AppHelper.getInstance().showAlertDialog(ContactActivity.this,
                                    getString(R.string.call_same_number));
                        } else {
                            checkAndInitiateCall(numToDial, name);
                        }
                    }
                }
                break;

            case R.id.savenumber:
                addContactIntent();
                break;

        }
    }

    /**
     * Needs an internet connection, or a toast is shown. The number is formatted and rejected with
     * an alert if it is longer than 15 characters. Otherwise CallingActivity starts with the name
     * (or the formatted number when the name is null), the call-formatted number and the display
     * number. A null address does nothing.
     */
    public void checkAndInitiateCall(String calleeAddress, String name) {
        AppHelper appHelper = AppHelper.getInstance();
        if (appHelper.isInternetOn()) {
            if (null != calleeAddress) {
                calleeAddress = AppHelper.formattedNumber(calleeAddress);
                logManager.logsForDebugging(TAG, calleeAddress);

                if (calleeAddress.length() <= 15) {
                    String numberToCall = appHelper.getFormattedNumberForCall(calleeAddress);
                    logManager.logsForDebugging(TAG, numberToCall);
                    Intent intent = new Intent(this, CallingActivity.class);
                    if (name != null) {
                        intent.putExtra("name", name);
                    } else {
                        intent.putExtra("name", calleeAddress);
                    }
                    intent.putExtra("number", numberToCall);
                    intent.putExtra("displaynumber", calleeAddress);
                    startActivity(intent);
                    // This activity finishes after the call screen starts, so it leaves the back
                    // stack.
                    finish();
                } else if (!isFinishing()) {
                    appHelper.showAlertDialog(ContactActivity.this,
                            getString(R.string.invalid_contact_num));
                }
            }
        } else if (!isFinishing()) {
            Toast.makeText(ContactActivity.this,
                    getResources().getString(R.string.no_internet_connection)
                    , Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are checked on every start, and this may itself load or refresh contacts
        // before the refresh check below runs.
        checkForAllPermission();
        // Replaces the app name that uiInitialize set as the toolbar title.
        uitv_toolbartitle.setText(getString(R.string.contacts_txt));
        if (AppSharedPrefs.getInstance().getIsContactRefreshRequired() && ContactsFragment.getInstance() != null) {
            ContactsFragment.getInstance().checkContactsRefresh();
        }
    }

    /**
     * Applies the stored language code as the default locale and as the resource configuration,
     * then sets the layout, so the inflated views take strings in that language. The fresh
     * Configuration carries only the locale. uiInitialize runs at the end because the views exist
     * only after setContentView.
     */
    private void updateLanguage() {
        Resources res = getResources();
        //Change locale settings
        String languageCode = AppHelper.getInstance().getAppLanguageCode();
        DebugLogManager.getInstance().logsForDebugging(TAG, "langCode::" + languageCode);
        Locale newLocale = new Locale(languageCode);
        Locale.setDefault(newLocale);
        Configuration conf = new Configuration();
        conf.locale = newLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        setContentView(R.layout.activity_contact);
        uiInitialize();
    }

    /**
     * On API 23 and up, it collects every permission not yet granted. If none are missing,
     * handleSettingsPermission(true) registers the observer and loads contacts. Otherwise only the
     * missing ones are requested with code 223. Below API 23, it loads contacts, with the progress
     * dialog, when the contact cache is empty, or refreshes them when the stored flag asks for it.
     */
    public void checkForAllPermission() {
        logManager.logsForDebugging(TAG, "checkForAllPermission()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allPermission = true;
            List<String> permissionList = new ArrayList<>();
            for (String permission : PERMISSIONS_ALL) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allPermission = false;
                    permissionList.add(permission);
                }
            }
            if (allPermission) {
                //load contact list
                handleSettingsPermission(allPermission);

            } else {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
            }
        } else {
            if (ContactManager.getInstance().getAllContact().size() <= 0) {
                if (!isFinishing()) {
                    showProgressDialog();
                }
                logManager.logsForDebugging(TAG, "loadContactsList():1");
                if (ContactsFragment.getInstance() != null) {
                    ContactsFragment.getInstance().loadContactsList();
                }
            } else {
                if (AppSharedPrefs.getInstance().getIsContactRefreshRequired()) {
                    ContactsFragment.getInstance().checkContactsRefresh();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the result for the request from checkForAllPermission() is handled here. Any single
        // denial counts as not granted, and so does an empty result, as when the request is
        // interrupted.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allPermission = grantResults.length > 0;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allPermission = false;
                    break;
                }
            }
            // On full grant it registers the observer and then loads or refreshes contacts, as
            // handleSettingsPermission(true) does, though without that method's check that the
            // contacts fragment exists. On any denial it passes false there to show the settings
            // snackbar.
            if (allPermission) {
                //load contact list
                registerContactObserver();
                if (ContactManager.getInstance().getAllContact().size() <= 0) {
                    if (!isFinishing()) {
                        showProgressDialog();
                    }
                    logManager.logsForDebugging(TAG, "loadContactsList():1");
                    ContactsFragment.getInstance().loadContactsList();
                } else {
                    if (AppSharedPrefs.getInstance().getIsContactRefreshRequired()) {
                        ContactsFragment.getInstance().checkContactsRefresh();
                    }
                }
            } else {
                handleSettingsPermission(allPermission);
            }
        }
    }

    /**
     * Posted with runOnUiThread, so callers on other threads can use it; nothing happens if the
     * dialog was never created.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialogCustom != null) {
                    logManager.logsForDebugging(TAG, "showProgressDialog()");
                    progressDialogCustom.show();
                }
            }
        });
    }

    /**
     * Also posted to the UI thread, matching showProgressDialog.
     */
    public void dismiss() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialogCustom != null) {
                    logManager.logsForDebugging(TAG, "dismiss contact progress");
                    progressDialogCustom.dismiss();
                }
            }
        });
    }

    /**
     * Acts only on API 23 and up. With all permissions granted and the contacts fragment present,
     * it loads the list with the progress dialog when the contact cache is empty, or refreshes it
     * when the stored flag is set. Without full grant it shows the settings snackbar.
     */
    private void handleSettingsPermission(boolean allPermission) {
        logManager.logsForDebugging(TAG, "handleSettingsPermission()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (allPermission) {
                registerContactObserver();
                if (ContactsFragment.getInstance() != null) {
                    if (ContactManager.getInstance().getAllContact().size() <= 0) {
                        if (!isFinishing()) {
                            showProgressDialog();
                        }
                        logManager.logsForDebugging(TAG, "loadContactsList from contact activity()");
                        ContactsFragment.getInstance().loadContactsList();
                    } else {
                        if (AppSharedPrefs.getInstance().getIsContactRefreshRequired()) {
                            ContactsFragment.getInstance().checkContactsRefresh();
                        }
                    }
                }

            } else {
                openSnackbar();
            }
        }
    }

    private void openSnackbar() {
        // The snackbar stays until dismissed, with a white action label. Its action opens this
        // app's details page in system settings, using a package URI.
        snackBar = Snackbar
                .make(findViewById(android.R.id.content), getResources().getString(R.string.enable_settings),
                        Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.colorWhite))
                .setAction(getResources().getString(R.string.enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // The settings screen opens in a new task, is kept out of history and
                        // recents, and uses CODE_SETTINGS_PERMISSION as its request code.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, CODE_SETTINGS_PERMISSION);
                    }
                });
        snackBar.show();
    }

    /**
     * Shows the progress dialog only if it exists, is not already showing and the activity is not
     * finishing, so repeated calls do not show it twice.
     */
    public void showProgressbarifnotvisible() {
        if (progressDialogCustom != null && !progressDialogCustom.isShowing() && !isFinishing()) {
            showProgressDialog();
        }
    }

    /**
     * Static, so it outlives this activity instance, and the next registration, even from a new
     * instance, can unregister the earlier observer.
     */
    private static ContentObserver contentObserver;

    private void registerContactObserver() {

        // The observer registered before is dropped, so one stays registered, also while the
        // screen is away.
        if (contentObserver != null)
            getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = new MyContactObserver();
        // notifyForDescendants is true, so changes to any row under the contacts URI are reported.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                true, contentObserver);
    }
}
