/*
 * Tests the contacts screen (ContactActivity) under Robolectric: its contact list and search, dial
 * pad, recents tab and toolbar menu. DeviceContacts, a fake provider registered for the contacts
 * authority, serves the static CONTACTS map, which setUp refills before every test. ContactManager
 * reads that provider into its own list, and the screen shows the result. open() grants
 * permissions, reads contacts and starts the screen in that order. Recent calls go straight into
 * JustForLaughsData, helpers tap keys, swipe rows and pick menu items, and results are read from
 * views, started intents, dialogs, toasts and the database.
 */
package com.apps.just4laughs.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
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
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.apps.just4laughs.QuickScrollBar.Scrollable;
import com.apps.just4laughs.R;
import com.apps.just4laughs.TestSupport;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.RuntimePermissionsHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /** The device's contacts: name (also its id) -> numbers, in name order. */
    static final Map<String, String[]> CONTACTS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** The contacts provider answering the queries ContactManager makes; like the real one it needs READ_CONTACTS. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Serves two query shapes: the phones of one contact, with args[0] as the contact id (the
         * name), and the contact list, optionally filtered by a number. Rows follow the map's
         * case-insensitive order, so alice comes before Bob.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Without READ_CONTACTS a read fails here instead of returning rows.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            if (uri.getPath().startsWith("/data/phones")) { // Phone.CONTENT_URI, contact_id = ?
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
                // The first number is typed mobile and later ones home, so alice's second number
                // shows as Home.
                for (String number : CONTACTS.get(args[0]))
                    phones.addRow(new Object[]{number, phones.getCount() == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_HOME});
                return phones;
            }
            // Contacts.CONTENT_URI, or CONTENT_FILTER_URI/<number> (the real one also matches names)
            String filter = uri.getPath().startsWith("/contacts/filter/") ? uri.getLastPathSegment() : null;
            // HAS_PHONE_NUMBER is 1 only for a contact with numbers; Carl, with none, gets 0.
            MatrixCursor contacts = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            CONTACTS.forEach((name, numbers) -> {
                // PhoneNumberUtils.compare ignores formatting, so a filter of 9876543210 matches
                // the stored 98765 43210.
                if (filter == null || Arrays.stream(numbers).anyMatch(n -> PhoneNumberUtils.compare(n, filter)))
                    contacts.addRow(new Object[]{name, name, numbers.length > 0 ? 1 : 0});
            });
            return contacts;
        }

        /**
         * Writes are not supported: insert returns null, delete and update return 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // CONTACTS is static and ContactManager a singleton, so both are emptied before each test.
        CONTACTS.clear();
        ContactManager.getInstance().getAllContact().clear(); // a new process has read none yet
        // Recents are wiped so each test sees only the calls it writes.
        JustForLaughsData.instance().deleteAllRecentLog();
        // Routes ContactsContract.AUTHORITY to DeviceContacts, so ContactManager's queries reach
        // it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        AppSharedPrefs prefs = AppSharedPrefs.getInstance();
        prefs.setCallingCode("91"); // as LoginActivity stores the user
        prefs.setUserMsisdn("9000011111");
        prefs.setMsisdnwithcountrycode();
        // Bob has one number and alice two; her lowercase name shows the ordering ignores case.
        CONTACTS.put("Bob", new String[]{"98765 43210"});
        CONTACTS.put("alice", new String[]{"+44 20 7946 0018", "07700 900123"});
        CONTACTS.put("Carl", new String[0]); // no number: not listed
    }

    /** As HomeActivity opens the screen: the user granted the permissions, contacts were read, then it starts. */
    ActivityController<ContactActivity> open() {
        // Granted before reading, since the provider throws without READ_CONTACTS.
        shadowOf(app).grantPermissions(RuntimePermissionsHelper.STR_ARRAY_ALL_NEEDED_PERMISSIONS);
        ContactManager.getInstance().readContacts();
        ActivityController<ContactActivity> screen = Robolectric.buildActivity(ContactActivity.class).setup();
        // Runs the updates the screen posted, so the list is filled before the test looks.
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int groups(ContactActivity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.contacts_list)).getExpandableListAdapter().getGroupCount();
    }

    /** The calling screen the activity started, as name|number dialled|number shown; this screen closes. */
    static String call(ContactActivity activity) {
        // Takes the next started intent, so each call is read once. For Bob it yields
        // Bob|919876543210|9876543210: 91 is prepended to the dialled number, while the shown one
        // stays bare.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent.getStringExtra("name") + "|" + intent.getStringExtra("number") + "|" + intent.getStringExtra("displaynumber");
    }

    static void type(ContactActivity activity, String keys) {
        // Digits 1 to 9 map to ids btn1 to btn9, found by resource name; 0 and # have their own
        // ids.
        for (char c : keys.toCharArray())
            activity.findViewById(c == '0' ? R.id.btnzero : c == '#' ? R.id.btnhash
                    : activity.getResources().getIdentifier("btn" + c, "id", activity.getPackageName())).performClick();
    }

    @Test
    public void listsContactsInTabsSearchesByNameAndCallsTheirNumber() {
        ContactActivity activity = open().get();
        TabLayout tabs = activity.findViewById(R.id.activity_contactTl_tab);
        assertEquals("Contacts", tabs.getTabAt(0).getText().toString());
        assertEquals("Recents", tabs.getTabAt(1).getText().toString());
        assertEquals(10, ((ViewGroup.MarginLayoutParams) tabs.getTabAt(1).view.getLayoutParams()).topMargin);
        ExpandableListView list = activity.findViewById(R.id.contacts_list);
        assertEquals(2, groups(activity));
        // alice sorts first, and with two numbers her row shows the multi_num text instead of a
        // number.
        assertEquals("alice", text(list.getChildAt(0), R.id.contactName));
        assertEquals(activity.getString(R.string.multi_num), text(list.getChildAt(0), R.id.contactNo));
        // Bob's stored 98765 43210 is shown with the space removed.
        assertEquals("9876543210", text(list.getChildAt(1), R.id.contactNo));
        shadowOf(list).performItemClick(0); // several numbers: the group opens on them
        idle();
        // Expanding puts her numbers after her group row: index 1 is the first, index 2 the
        // second, typed Home.
        assertEquals("07700900123 Home", text(list.getChildAt(2), R.id.phoneNoText) + " " + text(list.getChildAt(2), R.id.phoneNoType));
        shadowOf(list).performItemClick(1);
        // Her first number, +44 20 7946 0018, is dialled as 442079460018 and shown as
        // +442079460018; no 91 is added to a number that has its own country code.
        assertEquals("alice|442079460018|+442079460018", call(activity));

        // A new screen, since the call finished the old one.
        activity = open().get();
        list = activity.findViewById(R.id.contacts_list);
        EditText search = activity.findViewById(R.id.searchField);
        // No name contains x, so no group is left.
        search.setText("x");
        assertEquals(0, groups(activity));
        activity.findViewById(R.id.clearSearchField).performClick();
        assertEquals(2, groups(activity));
        // Matching ignores case: BO finds only Bob.
        search.setText("BO");
        assertEquals(1, groups(activity));
        idle();
        shadowOf(list).performItemClick(0); // one number: called at once
        assertEquals("Bob|919876543210|9876543210", call(activity));
    }

    @Test
    public void erasingTheSearchShowsEveryContactAgain() {
        ContactActivity activity = open().get();
        EditText search = activity.findViewById(R.id.searchField);
        // Deleting text, not only setting it, must refresh the filter.
        search.append("b");
        assertEquals(1, groups(activity));
        search.getText().delete(0, 1); // backspace
        assertEquals(2, groups(activity));
    }

    @Test
    public void dialPadTypesShowsTheNameSavesAContactAndCalls() {
        ActivityController<ContactActivity> screen = open();
        ContactActivity activity = screen.get();
        View root = activity.getWindow().getDecorView(), call = activity.findViewById(R.id.dialercallbtn), clear = activity.findViewById(R.id.clearnumber);
        activity.findViewById(R.id.fab_keypad).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_keypad).getVisibility());
        type(activity, "9876");
        call.performClick(); // too short: calling stays off
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Ten digits now, equal to Bob's number, so his name appears.
        type(activity, "543210");
        assertEquals("Bob", text(root, R.id.contactnametv));
        // One tap removes one digit; 987654321 no longer matches anyone.
        clear.performClick();
        assertEquals("", text(root, R.id.contactnametv));
        // A long press on 0 types + and a long press on the star key types *.
        activity.findViewById(R.id.btnzero).performLongClick();
        activity.findViewById(R.id.btnStar).performLongClick();
        type(activity, "#");
        assertEquals("987654321+*#", text(root, R.id.numedittext));
        // A long press on clear empties the number.
        clear.performLongClick();
        assertEquals("", text(root, R.id.numedittext));

        type(activity, "9123456789");
        // Save opens the contacts app's insert screen with the typed number.
        activity.findViewById(R.id.savenumber).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("9123456789", save.getCharSequenceExtra(ContactsContract.Intents.Insert.PHONE).toString());
        CONTACTS.put("Dora", new String[]{"91234 56789"}); // saved in the contacts app, which tells the observers
        // The screen observes this URI, so the change makes it read contacts again.
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        screen.pause().stop().restart().resume(); // back on this screen (restart() runs onStart too)
        // The re-read ends asynchronously, so the test polls until Dora's group shows.
        TestSupport.waitUntil(() -> groups(activity) == 3);
        // Clear drops the last digit, leaving 912345678; typing 9 restores 9123456789, which is
        // Dora's number.
        clear.performClick();
        type(activity, "9");
        assertEquals("Dora", text(root, R.id.contactnametv));
        call.performClick();
        assertEquals("Dora|919123456789|9123456789", call(activity));
    }

    @Test
    public void aReadOnTheLoadersWorkerThreadChangesTheShownListOnlyOnTheUiThread() throws Exception {
        ContactActivity activity = open().get();
        CONTACTS.put("Dora", new String[]{"91234 56789"});
        // readContacts on a plain thread must not touch the shown list; it stays at 2 until the
        // main thread applies the change.
        Thread read = new Thread(ContactManager.getInstance()::readContacts);
        read.start();
        read.join();
        assertEquals(2, groups(activity)); // the list a laid-out ListView holds is changed by the UI thread alone
        TestSupport.waitUntil(() -> groups(activity) == 3);
    }

    @Test
    public void contactsAreObservedOnceHoweverOftenTheScreenStarts() {
        ActivityController<ContactActivity> screen = open();
        // After a stop and restart, the check requires exactly one observer on the contacts URI.
        screen.pause().stop().restart().resume();
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Contacts.CONTENT_URI).size());
    }

    @Test
    public void dialPadRefusesTheOwnNumberTooLongOnesAndOffline() {
        ContactActivity activity = open().get();
        // A leading 0 before the user's own 9000011111 is still recognised as the own number.
        type(activity, "09000011111");
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(activity.getString(R.string.call_same_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        activity.findViewById(R.id.clearnumber).performLongClick();
        // Sixteen digits are rejected as an invalid number.
        type(activity, "1234567890123456");
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(activity.getString(R.string.invalid_contact_num), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.clearnumber).performLongClick();
        type(activity, "9876543210");
        activity.findViewById(R.id.dialercallbtn).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // None of the three refusals started a call screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withContactsDeniedTheDialPadStillCallsTheTypedNumber() {
        // The screen brought back after the user took the permissions away in the settings.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // With nothing granted, the screen asked for permissions as it started; the test answers
        // that request with every permission denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle();
        View root = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.enable_settings), text(root, com.google.android.material.R.id.snackbar_text));
        type(activity, "9876543210");
        // Without contacts no name is looked up for the typed number.
        assertEquals("", text(root, R.id.contactnametv));
        activity.findViewById(R.id.dialercallbtn).performClick();
        // Call asks for READ_CONTACTS again, yet still starts the call, with an empty name.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("|919876543210|9876543210", call(activity));
    }

    /** The toolbar menu's item, tapped in its popup. */
    static void menu(ContactActivity activity, int item) {
        activity.findViewById(R.id.toolbarMenuImg).performClick();
        idle();
        // The popup's content is a ListView; item 0 clears call logs and item 1 refreshes
        // contacts.
        shadowOf((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(item);
        idle();
    }

    static void recent(String timeStamp, String name, String number, String duration) {
        Recents recent = new Recents();
        recent.setTimeStamp(timeStamp);
        recent.setUserName(name);
        recent.setMsisdn(number);
        // Every row gets the same created date.
        recent.setCreatedDate("2026/12/17");
        recent.setDuration(duration);
        JustForLaughsData.instance().setRecent(recent); // as CallingActivity writes its calls
    }

    static void swipeLeft(RecyclerView list, View row) {
        // Starts 5 px inside the right edge, moves left a tenth of the row width every 10 ms over
        // ten steps, and lifts a full width left of the start.
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() - 5, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        // Idling two seconds lets the swipe finish and the row be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void entriesWithoutANameShowNoOtherEntrysTextAndAHashInTheScrollBar() {
        // Twenty calls with timestamps 1765966510 to 1765966529, all newer than the bare entry,
        // which is therefore last, at position 20.
        for (int i = 10; i < 30; i++)
            recent("17659665" + i, "Bob", "9876543210", "5 secs");
        Recents bare = new Recents(); // the oldest call: no name, number, date or duration stored
        bare.setTimeStamp("1765966400");
        JustForLaughsData.instance().setRecent(bare);
        // An empty name sorts first, and its scroll-bar indicator is #.
        CONTACTS.put("", new String[]{"020 7946 0000"});
        ContactActivity activity = open().get();
        ExpandableListView contacts = activity.findViewById(R.id.contacts_list);
        assertEquals("#", ((Scrollable) contacts.getExpandableListAdapter()).getIndicatorForPosition(0, 0));
        ((ViewPager) activity.findViewById(R.id.activity_contactVp_viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = activity.findViewById(R.id.recent_recyclerview);
        list.scrollBy(0, 100000); // down to it, on the rows scrolled away
        idle();
        View row = list.findViewHolderForAdapterPosition(20).itemView;
        // All four fields are empty: the bare entry must blank what the recycled row showed
        // before.
        assertEquals("|||", text(row, R.id.text_contact_name) + "|" + text(row, R.id.text_contact_no)
                + "|" + text(row, R.id.text_call_log) + "|" + text(row, R.id.text_call_date));
    }

    @Test
    public void recentsAreListedDeletedBySwipeAndClearedAndContactsRefreshedFromTheMenu() {
        // Listed newest first: alice, then the unnamed +44 number, then Bob.
        recent("1765966500", "Bob", "9876543210", "1 mins 5 secs");
        recent("1765966600", "+442079460018", "+442079460018", "0");
        recent("1765966700", "alice", "+442079460018", "5 secs");
        ContactActivity activity = open().get();
        ((ViewPager) activity.findViewById(R.id.activity_contactVp_viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = activity.findViewById(R.id.recent_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        View number = list.getChildAt(1), bob = list.getChildAt(2);
        // A number stored as the name gets # as its initial, and a duration of 0 shows no call-log
        // text.
        assertEquals("#", text(number, R.id.titleContact));
        assertEquals("", text(number, R.id.text_call_log));
        assertEquals("B", text(bob, R.id.titleContact));
        assertEquals("Bob 9876543210 1 mins 5 secs 2026/12/17", text(bob, R.id.text_contact_name) + " " + text(bob, R.id.text_contact_no)
                + " " + text(bob, R.id.text_call_log) + " " + text(bob, R.id.text_call_date));
        // The swipe deletes the row's call from the database, not only from the list.
        swipeLeft(list, number);
        assertEquals(2, JustForLaughsData.instance().getRecentCalls().size());
        assertEquals(1, list.getItemDecorationCount()); // one swipe handler, which draws as the list's decoration
        // The top row, alice, goes next, leaving Bob.
        swipeLeft(list, list.getChildAt(0));
        assertEquals("Bob", JustForLaughsData.instance().getRecentCalls().get(0).getUserName());

        // alice is removed from the device, and the screen is told the contacts changed.
        CONTACTS.remove("alice");
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        menu(activity, 1); // refresh contacts: read again, as they changed
        // The read ends asynchronously; only Bob is left.
        TestSupport.waitUntil(() -> groups(activity) == 1);
        menu(activity, 0); // clear call logs
        assertEquals(0, JustForLaughsData.instance().getRecentCalls().size());
        // With no recents, the empty-list view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_recents_llnorecents).getVisibility());

        recent("1765966800", "Bob", "9876543210", "0");
        // A new screen after a new call; its call icon calls Bob just as the contact list does.
        ContactActivity again = open().get();
        ((ViewPager) again.findViewById(R.id.activity_contactVp_viewPager)).setCurrentItem(1);
        idle();
        ((RecyclerView) again.findViewById(R.id.recent_recyclerview)).getChildAt(0).findViewById(R.id.call_icon).performClick();
        assertEquals("Bob|919876543210|9876543210", call(again));
    }
}
