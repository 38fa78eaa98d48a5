package com.apps.just4laughs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /** The device's contacts, one row per number: {contact id, name, number or null}. */
    static final List<String[]> ROWS = new ArrayList<>();

    /** The contacts provider answering the queries ContactManager makes; like the real one it needs READ_CONTACTS. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            List<String[]> rows = new ArrayList<>(ROWS);
            rows.sort((a, b) -> a[1].compareToIgnoreCase(b[1]));
            if (uri.getPath().startsWith("/data/phones")) { // Phone.CONTENT_URI where contact_id = ?
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
                for (String[] r : rows)
                    if (r[0].equals(args[0]) && r[2] != null)
                        phones.addRow(new Object[]{r[2], phones.getCount() == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_HOME});
                return phones;
            }
            // Contacts.CONTENT_URI, or CONTENT_FILTER_URI/<number> (the real one also matches names)
            String number = uri.getPath().startsWith("/contacts/filter/") ? uri.getLastPathSegment() : null;
            Set<String> ids = new LinkedHashSet<>();
            for (String[] r : rows)
                if (number == null || (r[2] != null && PhoneNumberUtils.compare(r[2], number)))
                    ids.add(r[0]);
            MatrixCursor contacts = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (String id : ids)
                for (String[] r : rows)
                    if (r[0].equals(id)) {
                        contacts.addRow(new Object[]{id, r[1], r[2] != null ? 1 : 0});
                        break;
                    }
            return contacts;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    static void contact(String id, String name, String... numbers) {
        if (numbers.length == 0)
            ROWS.add(new String[]{id, name, null});
        for (String number : numbers)
            ROWS.add(new String[]{id, name, number});
    }

    @Before
    public void setUp() {
        ROWS.clear();
        ContactManager.getInstance().getAllContact().clear(); // a new process has read none yet
        JustForLaughsData.instance = null; // this test's own database
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        AppSharedPrefs prefs = AppSharedPrefs.getInstance();
        prefs.setCallingCode("91"); // what LoginActivity stores
        prefs.setUserMsisdn("9000011111");
        prefs.setMsisdnwithcountrycode();
        contact("1", "Bob", "98765 43210");
        contact("2", "alice", "+44 20 7946 0018", "07700 900123");
        contact("3", "Carl"); // no number: not listed
    }

    /** As HomeActivity opens the screen: the user granted the permissions, contacts were read, then it is started. */
    ContactActivity open() {
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        ContactManager.getInstance().readContacts();
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The calling screen the activity started: name, number dialled, number shown. */
    static String call(ContactActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent.getStringExtra("name") + "|" + intent.getStringExtra("number") + "|" + intent.getStringExtra("displaynumber");
    }

    @Test
    public void listsContactsWithTheirNumbersInTabsAndSearchesByName() {
        ContactActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.activity_contactTl_tab);
        assertEquals("Contacts", tabs.getTabAt(0).getText().toString());
        assertEquals("Recents", tabs.getTabAt(1).getText().toString());
        assertEquals(10, ((ViewGroup.MarginLayoutParams) tabs.getTabAt(1).view.getLayoutParams()).topMargin);
        ExpandableListView list = activity.findViewById(R.id.contacts_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("alice", text(list.getChildAt(0), R.id.contactName));
        assertEquals(activity.getString(R.string.multi_num), text(list.getChildAt(0), R.id.contactNo));
        assertEquals("9876543210", text(list.getChildAt(1), R.id.contactNo));

        shadowOf(list).performItemClick(0); // several numbers: the group opens on them
        idle();
        assertEquals("+442079460018", text(list.getChildAt(1), R.id.phoneNoText));
        assertEquals("Home", text(list.getChildAt(2), R.id.phoneNoType));

        EditText search = activity.findViewById(R.id.searchField);
        search.setText("BO");
        idle();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Bob", text(list.getChildAt(0), R.id.contactName));
        activity.findViewById(R.id.clearSearchField).performClick();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void callsAContactsOnlyNumberOrTheChosenOne() {
        ContactActivity activity = open();
        shadowOf((ExpandableListView) activity.findViewById(R.id.contacts_list)).performItemClick(1);
        assertEquals("Bob|919876543210|9876543210", call(activity));

        activity = open();
        ExpandableListView list = activity.findViewById(R.id.contacts_list);
        shadowOf(list).performItemClick(0);
        idle();
        shadowOf(list).performItemClick(1);
        assertEquals("alice|442079460018|+442079460018", call(activity));
    }

    static void type(ContactActivity activity, String digits) {
        for (char c : digits.toCharArray())
            activity.findViewById(c == '0' ? R.id.btnzero : c == '#' ? R.id.btnhash : c == '*' ? R.id.btnStar
                    : activity.getResources().getIdentifier("btn" + c, "id", activity.getPackageName())).performClick();
    }

    @Test
    public void dialPadTypesShowsTheNameSavesAndCalls() {
        ContactActivity activity = open();
        activity.findViewById(R.id.fab_keypad).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_keypad).getVisibility());
        EditText number = activity.findViewById(R.id.numedittext);
        View call = activity.findViewById(R.id.dialercallbtn);
        type(activity, "9876");
        call.performClick(); // too short: calling stays off
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0.4f, call.getAlpha(), 0);

        type(activity, "543210");
        assertEquals("Bob", text(activity.getWindow().getDecorView(), R.id.contactnametv));
        View clear = activity.findViewById(R.id.clearnumber);
        clear.performClick();
        assertEquals("987654321", number.getText().toString());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.contactnametv));
        activity.findViewById(R.id.btnzero).performLongClick();
        activity.findViewById(R.id.btnStar).performLongClick();
        type(activity, "#");
        assertEquals("987654321+*#", number.getText().toString());
        clear.performLongClick();
        assertEquals("", number.getText().toString());

        type(activity, "02079460018");
        activity.findViewById(R.id.savenumber).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, save.getType());
        assertEquals("02079460018", save.getCharSequenceExtra(ContactsContract.Intents.Insert.PHONE).toString());

        clear.performLongClick();
        type(activity, "9876543210");
        call.performClick();
        assertEquals("Bob|919876543210|9876543210", call(activity));
    }

    @Test
    public void dialPadRefusesTheOwnNumberTooLongOnesAndOffline() {
        ContactActivity activity = open();
        type(activity, "09000011111");
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(activity.getString(R.string.call_same_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        activity.findViewById(R.id.clearnumber).performLongClick();
        type(activity, "1234567890123456");
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(activity.getString(R.string.invalid_contact_num), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.clearnumber).performLongClick();
        type(activity, "9876543210");
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The toolbar menu's item, tapped in its popup. */
    static void menu(ContactActivity activity, int item) {
        activity.findViewById(R.id.toolbarMenuImg).performClick();
        idle();
        shadowOf((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(item);
        idle();
    }

    @Test
    public void contactsAreRefreshedFromTheMenuAndWhenTheyChange() {
        ActivityController<ContactActivity> screen = Robolectric.buildActivity(ContactActivity.class);
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        ContactManager.getInstance().readContacts();
        ContactActivity activity = screen.setup().get();
        ExpandableListView list = activity.findViewById(R.id.contacts_list);
        contact("4", "Dora", "91234 56789"); // saved in the contacts app, which tells the observers
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        screen.pause().stop().restart().start().resume(); // back on this screen
        TestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("Dora", text(list.getChildAt(2), R.id.contactName));

        ROWS.removeIf(r -> r[1].equals("Bob"));
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        menu(activity, 1); // refresh contacts: read again, as they changed
        TestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void withContactsDeniedTheDialPadStillCallsTheTypedNumber() {
        // The screen brought back after the user took the permissions away in the settings.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle();
        assertEquals(activity.getString(R.string.enable_settings), text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

        type(activity, "9876543210");
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.contactnametv));
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("|919876543210|9876543210", call(activity));
    }

    static void recent(String timeStamp, String name, String number, String duration) {
        Recents recent = new Recents();
        recent.setTimeStamp(timeStamp);
        recent.setUserName(name);
        recent.setMsisdn(number);
        recent.setCreatedDate("2026/12/17");
        recent.setCallTime("10:15 AM");
        recent.setDuration(duration);
        JustForLaughsData.instance().setRecent(recent); // as CallingActivity writes its calls
    }

    static RecyclerView recents(ContactActivity activity) {
        ((ViewPager) activity.findViewById(R.id.activity_contactVp_viewPager)).setCurrentItem(1);
        idle();
        return activity.findViewById(R.id.recent_recyclerview);
    }

    static void swipeLeft(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() - 5, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void recentsAreListedDeletedBySwipeCalledAgainAndCleared() {
        recent("1765966500", "Bob", "9876543210", "1 mins 5 secs");
        recent("1765966600", "+442079460018", "+442079460018", "0");
        ContactActivity activity = open();
        RecyclerView list = recents(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0), bob = list.getChildAt(1);
        assertEquals("#", text(newest, R.id.titleContact));
        assertEquals("", text(newest, R.id.text_call_log));
        assertEquals("B", text(bob, R.id.titleContact));
        assertEquals("Bob", text(bob, R.id.text_contact_name));
        assertEquals("9876543210", text(bob, R.id.text_contact_no));
        assertEquals("1 mins 5 secs", text(bob, R.id.text_call_log));
        assertEquals("2026/12/17", text(bob, R.id.text_call_date));

        swipeLeft(list, newest);
        assertEquals(1, JustForLaughsData.instance().getRecentCalls().size());
        assertEquals(1, list.getAdapter().getItemCount());
        swipeLeft(list, list.getChildAt(0));
        assertEquals(0, JustForLaughsData.instance().getRecentCalls().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_recents_llnorecents).getVisibility());
    }

    @Test
    public void recentsCallAgainAndAreClearedFromTheMenu() {
        recent("1765966500", "Bob", "9876543210", "1 mins 5 secs");
        ContactActivity activity = open();
        recents(activity).getChildAt(0).findViewById(R.id.call_icon).performClick();
        assertEquals("Bob|919876543210|9876543210", call(activity));

        activity = open();
        RecyclerView list = recents(activity);
        menu(activity, 0); // clear call logs
        assertEquals(0, JustForLaughsData.instance().getRecentCalls().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_recents_llnorecents).getVisibility());
    }
}
