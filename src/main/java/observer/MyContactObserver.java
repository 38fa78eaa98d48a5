package observer;

import com.apps.just4laughs.helper.ContactObserver;

/**
 * The observer ContactActivity registers on the contacts: any change marks the cached contact list
 * for refresh, as helper.ContactObserver does.
 */
public class MyContactObserver extends ContactObserver {
}
