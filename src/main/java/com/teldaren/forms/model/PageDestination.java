package com.teldaren.forms.model;

/**
 * The destination page of a change page action.
 */
public enum PageDestination implements CodedValue {
    /**
     * These labels are the serialized form that readEnum() matches. Renaming one stops saved
     * actions from loading.
     */
    NEXT_PAGE ("NextPage"),
    PREVIOUS_PAGE ("PreviousPage"),
    USER_PAGE_NUMBER ("UserPageNumber");
    
    private String label;
    
    private PageDestination(String label) {
        this.label = label;
    }

    /**
     * @see CodedValue#getValue
     */
    public final String getValue() {
        return this.label;
    }
}
