// Stands in for MaterialSearchView's OnSearchViewListener (Java, so that Kotlin overrides may take
// the text as String or String?).
package com.claudiodegio.msv;

public interface OnSearchViewListener {
    void onSearchViewShown();

    void onSearchViewClosed();

    /** The keyboard's search key was pressed. */
    boolean onQueryTextSubmit(String query);

    void onQueryTextChange(String newText);
}
