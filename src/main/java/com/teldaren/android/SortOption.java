package com.teldaren.android;

import java.util.List;

/**
 * Defines the list of sort options for the pre-fill list activity.
 */
final class SortOption {
    /**
     * The <code>SortOption</code> to set the list to order by name.
     */
    public static final SortOption SORT_BY_NAME = new SortOption(
            R.string.prefilllist_sortItemName,
            "FriendlyName");

    /**
     * The <code>SortOption</code> to set the list to order by newest file
     * first.
     */
    public static final SortOption SORT_NEWEST = new SortOption(
            R.string.prefilllist_sortItemNewest,
            "Timestamp DESC");

    /**
     * The <code>SortOption</code> to set the list to order by oldest file
     * first.
     */
    public static final SortOption SORT_OLDEST = new SortOption(
            R.string.prefilllist_sortItemOldest,
            "Timestamp");
    
    /**
     * The <code>SortOption</code> to set the list to order by address, with
     * entries lacking an address last.
     */
    public static final SortOption SORT_BY_ADDRESS = new SortOption(
            R.string.prefilllist_sortItemAddress,
            "CASE WHEN AddressLine1 IS NULL THEN 1 ELSE 0 END, AddressLine1");

    /**
     * Gets the ResId of the string resource that contains the text the sort
     * option is labeled in the UI.
     */
    public final int labelResId;

    /**
     * Gets the sort expression for the sort option.
     */
    public final String sortExpression;

    /**
     * Initializes a new instance of the SortOption class.
     * 
     * @param labelResId The resource ID of the label to use for the sort
     * option.
     * @param sortExpression The expression to pass to the database
     * "ORDER BY" clause.
     */
    private SortOption(int labelResId, String sortExpression) {
        super();

        // sortExpression is used as an ORDER BY clause and is stored as the user's
        // "PreFillSorting" setting.
        this.labelResId = labelResId;
        this.sortExpression = sortExpression;
    }

    /**
     * Gets the position of the sort option with the specified sort expression
     * the specified list, or -1 if it's not in the list.
     * 
     * @param list The <code>List</code> to search.
     * @param value The sort expression to find.
     * 
     * @return The position of the sort option with the specified sort
     * expression in the specified list, or -1 if it's not in the list.
     */
    public static int indexOfSortValue(List list, String value) {
        // Returns -1 for a null value or when nothing matches. The first match wins.
        int result = -1;

        if (value != null) {
            for (int i = 0; i < list.size(); i++) {
                SortOption item = (SortOption) list.get(i);

                // The comparison ignores case, so "timestamp desc" still finds SORT_NEWEST.
                if (value.equalsIgnoreCase(item.sortExpression)) {
                    result = i;

                    break;
                }
            }
        }

        return result;
    }
}
