package com.teldaren.forms.view;

/**
 * Holds a page's file store, index, width, scale and start offsets; create fills in the defaults.
 */
public final class PageInfo {
    public FileStore source;

    public int width;

    public float scale;

    public int pageIndex;
    public int startX;
    public int startY;

    public static PageInfo create(FileStore source2, int page2) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.source = source2;
        pageInfo.pageIndex = page2;
        // Width defaults to FormPageView.defaultWidth; scale and both start offsets default to
        // zero.
        pageInfo.width = FormPageView.defaultWidth;
        pageInfo.scale = (float) 0;
        pageInfo.startX = 0;
        pageInfo.startY = 0;
        return pageInfo;
    }
}
