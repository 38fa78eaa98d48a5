package com.apps.just4laughs.QuickScrollBar;

/**
 * An adapter a quick-scroll bar can follow: the letter shown for a position and the position to
 * scroll to.
 */
public interface Scrollable {
    String getIndicatorForPosition(int childPosition, int groupPosition);

    int getScrollPosition(int childPosition, int groupPosition);
}
