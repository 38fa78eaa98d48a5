/*
 * Shows the device contacts as an expandable list, where each group is one contact and its
 * children are that contact's numbers, and lets the user filter by name and place a call. Two
 * lists are kept: allcontacts holds the full set from ContactManager, and contactList holds what
 * the adapter currently shows, so applyQuery rebuilds contactList from allcontacts whenever the
 * search text changes. ListViewContactsLoader reads contacts off the main thread, then refills
 * both lists from ContactManager and calls showContacts. A static instance, set in onCreateView,
 * lets other classes call refreshlist, loadContactsList or checkContactsRefresh, and these need
 * the view to exist because they reach fields set in uiInitalize.
 */
package com.apps.just4laughs.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.ContactActivity;
import com.apps.just4laughs.adapter.ExpandableContactAdapter;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.models.Contacts;
import com.apps.just4laughs.models.MultipleContactInfo;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;

import java.util.ArrayList;
import java.util.Locale;

public class ContactsFragment extends Fragment {

    /**
     * The running loader task, kept so onDestroy and onDetach can cancel it.
     */
    private ListViewContactsLoader listViewContactsLoader;

    /**
     * Rows the adapter currently shows; both click listeners index into it by group position, so
     * it has to match the list the adapter was built with.
     */
    private ArrayList< Contacts > contactList = new ArrayList< Contacts >();
        /**
         * The full contact set, which applyQuery filters from and which an empty query copies back
         * whole.
         */
        private ArrayList< Contacts > allcontacts = new ArrayList< Contacts >();

    private ExpandableListView listView;
    private ExpandableContactAdapter adapter;


    /**
     * Set in onCreateView and read through getInstance; it is null until a view has been created.
     */
    private static ContactsFragment instance = null;

    private RelativeLayout root_rl;

    private TextView clearSearchField;

    private String TAG = "ContactsFragment::";

    private EditText searchField;
    private DebugLogManager logManager;

    public ContactsFragment() {}

    private void setInstance(ContactsFragment activity) {
        instance = activity;
    }

    public static ContactsFragment getInstance() {

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        logManager = DebugLogManager.getInstance();
        setInstance(this);

        uiInitalize(view);

        return view;
    }

    private void uiInitalize(View view){

        root_rl = view.findViewById(R.id.fragment_contacts_rootrl);
        // Focus goes to the root layout so the search field does not start out holding it.
        root_rl.requestFocus();

        listView = (ExpandableListView) view.findViewById(R.id.contacts_list);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch for scrolling and clicks;
                // the touch only hides the keyboard.
                AppHelper.getInstance().hideSoftKeyboard(getActivity());
                return false;
            }
        });
        listView.setTextFilterEnabled(true);


        clearSearchField = view.findViewById(R.id.clearSearchField);
        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the Editable also fires afterTextChanged, which runs applyQuery with an
                // empty string, so the full list comes back either way.
                searchField.getText().clear();
                applyQuery("");
                AppHelper.getInstance().hideSoftKeyboard(getActivity());
            }
        });

        searchField = view.findViewById(R.id.searchField);
        searchField.clearFocus();
        // Every insertion, typed or pasted, passes through the apostrophe filter defined below.
        searchField.setFilters(new InputFilter[] { filter });
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false afterwards lets the default touch handling place focus in the
                // now focusable field.
                searchField.setFocusable(true);
                searchField.setFocusableInTouchMode(true);
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only while the field holds at least one character.
                if(charSequence!= null && charSequence.length() >=1){
                    clearSearchField.setVisibility(View.VISIBLE);
                }else{
                    clearSearchField.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field re-runs the query too, which restores the full list.
                if (searchField!=null && searchField.getText()!= null)
                    applyQuery(searchField.getText().toString());
            }
        });

        // Both lists start from whatever ContactManager holds at this moment, which is empty when
        // contacts have not been read yet.
        contactList.clear();
        DebugLogManager.getInstance().logsForDebugging(TAG, "contact size::"+ContactManager.getInstance().getAllContact().size());
        contactList.addAll(ContactManager.getInstance().getAllContact());


        allcontacts.clear();
        allcontacts.addAll(ContactManager.getInstance().getAllContact());



        // The list is shown here only when contacts are already in memory; with none, this method
        // shows nothing and leaves the progress state as it was.
        if (contactList != null && contactList.size() > 0) {
            DebugLogManager.getInstance().logsForDebugging(TAG, " isReadingcontact ::"+AppHelper.getInstance().isReadingcontact);
            // While a contact read is still under way the progress bar stays up; otherwise it is
            // dismissed.
            if(AppHelper.getInstance().isReadingcontact)
                ContactActivity.getInstance().showProgressbarifnotvisible();
            else
                ContactActivity.getInstance().dismiss();

            showContacts();
        }


        // A contact with one number is called at once and true consumes the click, so that group
        // never expands. With two or more numbers the listener returns false and the list expands
        // the group so a child can be picked.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                logManager.logsForDebugging(TAG, "Group clicked ");

                // The size check keeps groupPosition inside contactList before it is used as an
                // index.
                if (contactList != null&&contactList.size()>groupPosition) {

                    Contacts contact = contactList.get(groupPosition);
                    if (contact!= null){
                        ArrayList<MultipleContactInfo> list = contact.getList();

                        if (list!= null&& list.size()>1){
                            return false;
                        } else if (list.size() != 0) {
                            MultipleContactInfo info = list.get(0);
                            if (info!= null){
                                ContactActivity.getInstance().checkAndInitiateCall(info.getNumber(), contact.getName());
                            }
                        }
                    }
                }

                return true;
            }
        });

        // Child positions map straight onto contact.getList() indexes, so childPosition 1 calls
        // the contact's second number.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                logManager.logsForDebugging(TAG, "Child clicked");

                if (contactList != null&&contactList.size()>groupPosition) {
                    Contacts contact = contactList.get(groupPosition);
                    if (contact!= null){

                        ArrayList<MultipleContactInfo> list = contact.getList();
                        if (list!= null&& list.size()>childPosition){
                            MultipleContactInfo info = list.get(childPosition);

                            if (info!= null)
                                ContactActivity.getInstance().checkAndInitiateCall(info.getNumber(), contact.getName());
                        }
                    }
                }

                return false;
            }
        });



    }


    public void onResume() {
        super.onResume();

        searchField.clearFocus();

    }


    /**
     * An AsyncTask can be executed only once, so each call builds a new loader; any exception from
     * execute is printed and otherwise dropped.
     */
    public void loadContactsList() {

        try {

            listViewContactsLoader = new ListViewContactsLoader();
            listViewContactsLoader.execute();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Refills both lists from ContactManager right away, then starts the loader, which may read
     * contacts again and refill them a second time when it finishes.
     */
    public void refreshlist() {

       contactList.clear();
       contactList.addAll(ContactManager.getInstance().getAllContact());

        allcontacts.clear();
        allcontacts.addAll(ContactManager.getInstance().getAllContact());
        loadContactsList();
    }




    /**
     * Keeps apostrophes out of the search field.
     */
    private String blockCharacterSet = "'";
    /**
     * Returning null keeps the inserted text. Otherwise the inserted text is returned without its
     * apostrophes, so a typed ' is dropped and a pasted "it's" becomes "its".
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && source.subSequence(start, end).toString().contains(blockCharacterSet)) {
                return source.subSequence(start, end).toString().replace(blockCharacterSet, "");
            }
            return null;
        }
    };



    /**
     * Matching is a lower-case substring test in the default locale, so the query "ann" keeps
     * "Joanne" because "joanne" contains "ann". For a non-empty query, contacts with a null or
     * empty name are skipped; an empty query keeps every entry of allcontacts. A new adapter is
     * built each time.
     */
    private void applyQuery (String query) {
        query = query.toLowerCase(Locale.getDefault());

                contactList.clear();
        if (query.length() == 0) {
            contactList.addAll(allcontacts);
        } else {

            for (Contacts contact : allcontacts) {
                if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                    String text = contact.getName().toLowerCase(Locale.getDefault());
                    logManager.logsForDebugging(TAG,"applyQuery():::text entered-"+query+"relevant contact-"+text);

                    if (text.contains(query)) {
                        contactList.add(contact);
                    }
                }
            }

        }

        adapter = new ExpandableContactAdapter(getActivity(),contactList);
        listView.setAdapter(adapter);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling with true can interrupt a read in progress, and a cancelled AsyncTask does
        // not run onPostExecute, so no list update follows.
        if (listViewContactsLoader != null) {
            if (!listViewContactsLoader.isCancelled())
                listViewContactsLoader.cancel(true);
        }

        AppHelper.getInstance().hideSoftKeyboard(getActivity());

    }


    @Override
    public void onDetach() {
        super.onDetach();

        if (listViewContactsLoader != null) {
            if (!listViewContactsLoader.isCancelled())
                listViewContactsLoader.cancel(true);
        }

        AppHelper.getInstance().hideSoftKeyboard(getActivity());
    }

    /**
     * Reloads contactList from ContactManager rather than from allcontacts and builds a fresh
     * adapter, so the list shows every contact whatever text is in the search field.
     */
    public void showContacts(){
        logManager.logsForDebugging(TAG, "showContacts()");

        logManager.logsForDebugging(TAG, "contactList size()="+contactList.size());

        contactList.clear();
        contactList.addAll(ContactManager.getInstance().getAllContact());
        logManager.logsForDebugging(TAG, "new contactList size()="+contactList.size());

        searchField.setVisibility(View.VISIBLE);
        adapter = new ExpandableContactAdapter(ContactActivity.getInstance(),contactList);
        listView.setAdapter(adapter);
    }


    /**
     * Reads contacts in the background while ContactActivity shows its progress bar, then
     * refreshes both lists on the main thread.
     */
    private class ListViewContactsLoader extends AsyncTask<Void, Void, ArrayList<Contacts>> {

        public ListViewContactsLoader() {
        }

        @Override
        protected ArrayList<Contacts> doInBackground(Void... params) {

            // Contacts are read from the device when nothing is loaded and no read is already
            // running, or when the shared refresh flag is set, and that flag is cleared before
            // reading. Otherwise the current list comes back unchanged.
            if (contactList.size() <= 0 && !AppHelper.getInstance().isReadingcontact) {
                logManager.logsForDebugging(TAG, "ListViewContactsLoader doInBackground" + contactList.size());
                return ContactManager.getInstance().readContacts();
            }else if (AppSharedPrefs.getInstance().getIsContactRefreshRequired()){
                AppSharedPrefs.getInstance().setIsContactRefreshRequired(false);
                return ContactManager.getInstance().readContacts();
            }

            return contactList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ContactActivity.getInstance().showProgressbarifnotvisible();
        }

        @Override
        protected void onPostExecute(ArrayList<Contacts> result) {
            super.onPostExecute(result);
            // Both lists are refilled from ContactManager rather than from result, so what is
            // shown is whatever ContactManager holds after the read.
            if (contactList!= null){
                contactList.clear();
                contactList.addAll(ContactManager.getInstance().getAllContact());

            }

            if (allcontacts != null){
                allcontacts.clear();
                allcontacts.addAll(ContactManager.getInstance().getAllContact());

            }
            logManager.logsForDebugging(TAG, "After refresh contacts size"+contactList.size());
            // Clearing the flag here means a following checkContactsRefresh does not start another
            // load.
            AppSharedPrefs.getInstance().setIsContactRefreshRequired(false);
            if (contactList.size() > 0) {


                // A read still running keeps the progress bar visible; the list is shown either
                // way.
                if (!AppHelper.getInstance().isReadingcontact) {
                    logManager.logsForDebugging(TAG, "dismiss"+contactList.size());
                    ContactActivity.getInstance().dismiss();
                }
                showContacts();
            }

            AppHelper.getInstance().hideSoftKeyboard(getActivity());

        }
    }

    /**
     * Starts a load only when the shared refresh flag is set; the loader then clears that flag.
     */
    public void checkContactsRefresh(){
        logManager.logsForDebugging(TAG, "onResume : contact refresh required : " + AppSharedPrefs.getInstance().getIsContactRefreshRequired());
        if(AppSharedPrefs.getInstance().getIsContactRefreshRequired()){
            logManager.logsForDebugging(TAG, "Before refresh contacts size"+contactList.size());
            loadContactsList();
        }
    }

}
