package unnamed;

/**
 * Events of the toolbar search box, passed on by DBFragmentActivity.setupSearch.
 */
public interface SearchCallback {
    void onSearchOpened();

    void onSearchClosed();

    void onSearchTextChanged(String query);

    void onSearchSubmit(String query);
}
