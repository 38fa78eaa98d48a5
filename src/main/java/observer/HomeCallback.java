package observer;

/**
 * Implemented by the home screen; the background list tells it which page to show.
 */
public interface HomeCallback {
    void onUpdatePagerAtPos(int position);
}
