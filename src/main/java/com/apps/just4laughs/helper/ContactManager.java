/*
 * Loads the device address book into an in-memory list of Contacts, each holding its deduplicated
 * phone numbers with a type label, and looks up a display name for a phone number. One eagerly
 * created instance owns that list: readContacts clears and refills it, getAllContact hands out the
 * same list object, and getContacts appends a flatter one-entry-per-number variant to it.
 * readContacts also sets AppHelper's isReadingcontact flag while it reads, clears the shared-prefs
 * refresh flag that ContactObserver raises once a contact with a number is stored, and asks
 * ContactsFragment to redraw when the app context is a ContactActivity.
 */
package com.apps.just4laughs.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;

import com.apps.just4laughs.activities.ContactActivity;
import com.apps.just4laughs.fragment.ContactsFragment;
import com.apps.just4laughs.models.Contacts;
import com.apps.just4laughs.models.MultipleContactInfo;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * contact list.
     */
    private static ContactManager contactManager = new ContactManager();
    /**
     * Refilled in place by readContacts and appended to by getContacts; callers of getAllContact
     * hold this same object, so they see those changes.
     */
    private ArrayList<Contacts> contactList = new ArrayList<>();
    private String TAG = "ContactManager::";

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        return contactManager;
    }

    /**
     * Returns the live list, not a copy; it is empty until readContacts or getContacts has run.
     */
    public ArrayList<Contacts> getAllContact() {

        return contactList;

    }

    /*  start application contact read process */
    public ArrayList<Contacts> readContacts() {
        DebugLogManager.getInstance().logsForDebugging(TAG, "Contact read start");
        // Set for the whole read and reset to false before the UI refresh is posted, so other code
        // can tell a read is in progress.
        AppHelper.getInstance().isReadingcontact = true;
        AppSharedPrefs.getInstance().getIsContactSynced();
        if (contactList != null) {
            // Cleared first so a repeated call replaces the previous results instead of adding to
            // them.
            contactList.clear();
        }
        ContentResolver cr = null;
        if (MyAppContext.getInstance() != null) {
            cr = MyAppContext.getInstance().getContentResolver();
        }
        // upper() in the sort order makes it case-insensitive, so "alice" comes before "Bob".
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER comes back as text such as "0" or "1"; a contact with "0"
                    // is skipped and never reaches the list.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        Contacts contacts = new Contacts();
                        contacts.setContactId(id);
                        contacts.setName(name);
                        // A second query per contact fetches that contact's rows from the Phone
                        // table by CONTACT_ID, so N contacts with numbers cost N+1 queries.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        ArrayList<MultipleContactInfo> list = new ArrayList<>();
                        // Holds only the numbers seen for this contact; it is recreated per
                        // contact, so the same number on two different contacts is kept for both.
                        HashSet<String> contactlist = new HashSet<>();
                        while (pCur != null && pCur.moveToNext()) {
                            MultipleContactInfo contactInfo = new MultipleContactInfo();
                            String contactNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (contactNo != null && !contactNo.isEmpty()) {
                                // Formatting happens before the duplicate check, so two raw rows
                                // whose formatted strings match count as one; a null or empty
                                // number skips formatting and enters the set as is, so a second
                                // null row is also skipped.
                                contactNo = AppHelper.getInstance().formattedNumber(contactNo);
                            }
                            // skip numbers already added for this contact
                            if (!contactlist.contains(contactNo)) {
                                contactlist.add(contactNo);
                                contactInfo.setNumber(contactNo);

                                // Phone.TYPE is an integer code; the switch maps five known codes
                                // to labels and every other code, such as a custom or pager type,
                                // to "Other".
                                int type = pCur.getInt(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                switch (type) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        contactInfo.setNumberType("Home");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        contactInfo.setNumberType("Mobile");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                        contactInfo.setNumberType("Work");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                        contactInfo.setNumberType("Work Fax");
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                        contactInfo.setNumberType("Home Fax");
                                        break;

                                    default:
                                        contactInfo.setNumberType("Other");

                                }

                                list.add(contactInfo);
                            }

                        }
                        contacts.setList(list);
                        // Runs only when a contact with numbers is stored; if no contact
                        // qualifies, the refresh flag keeps its earlier value.
                        AppSharedPrefs.getInstance().setIsContactRefreshRequired(false);
                        // Added even when its number list is empty, for example when the Phone
                        // query returned no rows for this id.
                        contactList.add(contacts);
                        pCur.close();
                    }
                }
            }
            cur.close();
        }
        AppHelper.getInstance().isReadingcontact = false;
        // The UI is refreshed only when the app context is a ContactActivity and at least one
        // contact was read, on the UI thread, as the read runs on a worker thread.
        if (MyAppContext.getInstance() instanceof ContactActivity) {
            ((ContactActivity) MyAppContext.getInstance()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed whether or not contacts were found; only the
                    // fragment refresh depends on a non-empty list.
                    ContactActivity.getInstance().dismiss();
                    if (ContactActivity.getInstance() != null && contactList.size() > 0 ) {
                        DebugLogManager.getInstance().logsForDebugging(TAG, "Contact size:: " + contactList.size());
                        if (ContactsFragment.getInstance() != null) {
                            ContactsFragment.getInstance().refreshlist();
                        }

                    }
                }
            });
        }

        Log.i(TAG, "Contact read finish");
        // Returns the same list object held in contactList.
        return contactList;
    }


    /**
     * Appends the number, URL-encoded so characters such as + or spaces stay one path segment, to
     * the Contacts filter URI and returns the first row's DISPLAY_NAME; returns an empty string
     * when no row matches or the query gives no cursor.
     */
    public String getContactbyNumber(String number) {
        
        String name = "";
        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID};

        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = MyAppContext.getInstance().getContentResolver().query(contactUri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Log.v(TAG, "Started uploadcontactphoto: Contact Found @ " + number);
                Log.v(TAG, "Started uploadcontactphoto: Contact name  = " + name);
            } else {
                Log.v(TAG, "Contact Not Found @ " + number);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Reads the Phone table in a single query instead of one query per contact. Each phone row
     * becomes its own Contacts entry with one untyped, unformatted number, so a person with two
     * numbers appears twice, and the stored id is the Phone row's _ID rather than the contact id.
     * Entries are appended to contactList without clearing it, so anything already there stays.
     */
    public void getContacts() {
        String[] PROJECTION = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};

        long startTime = SystemClock.uptimeMillis();
        Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        //(2) the columns to return
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,     //0
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, //1
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone._ID
        };

        //(3) selection criteria
        String select = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;

        //(5) the sort order
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        // Passing the bare column name as the selection keeps rows where HAS_PHONE_NUMBER is
        // non-zero; unlike readContacts, no upper() is applied to the sort.
        Cursor cur = MyAppContext.getInstance().getContentResolver().query(
                contactsUri, //(1) the content URI
                projection,      //(2) the columns to return.
                select,         //(3) the selection criteria.
                null,           //(4) the selection args (none).
                sortOrder       //(5) the sort order
        );

        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            String phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contactId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

            Contacts c = new Contacts();
            c.setContactId(contactId);
            c.setName(name);
            MultipleContactInfo contactInfo = new MultipleContactInfo();
            ArrayList<MultipleContactInfo> list = new ArrayList<>();
            contactInfo.setNumber(phoneNumber);
            list.add(contactInfo);
            c.setList(list);
            contactList.add(c);

            cur.moveToNext();
        }
        cur.close();
        DebugLogManager.getInstance().logsForDebugging(TAG, "Contacts -" + contactList.size());
        long endTime = SystemClock.uptimeMillis();
        // uptimeMillis does not count deep sleep, so the logged figure is the elapsed running time
        // of the load.
        long TotalTime = endTime - startTime;
        DebugLogManager.getInstance().logsForDebugging("END", "TimeForContacts " + TotalTime + " ms");


    }

}
