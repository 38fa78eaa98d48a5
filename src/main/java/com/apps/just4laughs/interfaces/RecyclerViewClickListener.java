package com.apps.just4laughs.interfaces;

/**
 * Listener type a list adapter may hold for its row clicks. ChangeLangAdapter only keeps a field
 * of it and calls nothing on it, so it declares no method.
 */
public interface RecyclerViewClickListener {
}
