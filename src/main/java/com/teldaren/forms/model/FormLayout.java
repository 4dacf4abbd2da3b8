/*
 * Keeps one layout of a form: its LayoutKind, a PageInfo per FormPage, a FormRegion control per
 * Region2 and, for each page, a list of PageControl entries numbered from a single counter. load
 * reads a FormLayout block and hands each Page to PageInfo.readPage together with the new layout,
 * while save writes the kind and each page's PageInfo back. The find methods walk the form's pages
 * to locate one that matches a PageKind. isEditable combines region settings with the registered
 * control.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FormLayout {

    /**
     * Only load calls this constructor, and entry numbering starts at 1.
     */
    private FormLayout(LayoutKind kind, FormContext context) {
        this.kind = kind;
        this.context = context;
        elements = new HashMap();
        controls = new HashMap();
        entries = new HashMap();
        nextEntryNumber = 1;
    }

    public static FormLayout load(ValueReader reader, Form form, FormContext context) throws DataException, IOException {
        reader.beginBlock("FormLayout");

        LayoutKind kind = (LayoutKind)reader.<LayoutKind>readEnum("LayoutKind", LayoutKind.class);
        FormLayout layout = new FormLayout(kind, context);

        // Pages are read for as long as the next key is "Page"; each one is read with the layout
        // being built.
        while (reader.hasKey("Page")) {
            PageInfo.readPage(reader, form, layout);
        }

        reader.endBlock("FormLayout");

        return layout;
    }

    /**
     * Scans from page 0 and returns the first matching index, or -1. With RECIPIENT_VISIBLE or
     * VISIBLE, a page without PageInfo never matches, and a pageKind that no case handles matches
     * nothing.
     */
    public final int findFirstIndex(Form form, int pageKind) {
        int result = -1;

        for (int i = 0; i < form.getPageCount(); i++) {
            PageInfo element = getElement(form.getPage(i));
            boolean visible = false;

            switch (pageKind) {
            case PageKind.ANY:
                visible = true;
                break;

            case PageKind.RECIPIENT_VISIBLE:
                visible = element != null && element.isRecipientVisible();
                break;

            case PageKind.VISIBLE:
                visible = element != null && element.isVisible();
                break;                
            }

            if (visible) {
                result = i;
                break;
            }
        }

        return result;
    }

    public final int findPreviousIndex(Form form, int index, int pageKind) {
        int result = -1;

        // An index above the page count gives -1. The scan starts at index - 1, so index 0 also
        // gives -1. With VISIBLE, index 3, page 2 hidden and page 1 visible, the result is 1.
        if (index <= form.getPageCount()) {
            for (int i = index - 1; i >= 0; i--) {
                PageInfo element = getElement(form.getPage(i));
                boolean visible = false;

                switch (pageKind) {
                case PageKind.ANY:
                    visible = true;
                    break;

                case PageKind.RECIPIENT_VISIBLE:
                    visible = element != null && element.isRecipientVisible();
                    break;

                case PageKind.VISIBLE:
                    visible = element != null && element.isVisible();
                    break;                
                }

                if (visible) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public final LayoutKind getKind() {
        return kind;
    }

    /**
     * Linear search over every page's entries; numbers come from one counter, so at most one entry
     * should match. Returns null when none does.
     */
    public final PageControl findEntry(int entryNumber) {
        for (Iterator i = entries.values().iterator(); i.hasNext();) {
            for (Iterator j = ((List)i.next()).iterator(); j.hasNext();) {
                PageControl control = (PageControl)j.next();

                if (control.getIndex() == entryNumber) {
                    return control;
                }
            }
        }

        return null;
    }

    public final PageInfo getElement(FormPage page) {
        return (PageInfo)elements.get(page);
    }

    public final FormRegion getControl(Region2 region) {
        return (FormRegion)controls.get(region);
    }

    /**
     * The list is created on first use. Numbers run across all pages, so the first entry gets 1
     * and the next gets 2 whatever its page.
     */
    public final void addEntry(FormPage page, PageControl entry) {
        if (!entries.containsKey(page)) {
            entries.put(page, new ArrayList());
        }

        entry.setIndex(nextEntryNumber);
        nextEntryNumber++;

        ((List)entries.get(page)).add(entry);
    }

    public final void setElement(FormPage page, PageInfo pageInfo) {
        // Null removes the mapping, so getElement then returns null exactly as for a page never
        // set.
        if (pageInfo == null) {
            elements.remove(page);
        } else {
            elements.put(page, pageInfo);
        }
    }

    public final void setControl(Region2 region, FormRegion control) {
        if (control == null) {
            controls.remove(region);
        } else {
            controls.put(region, control);
        }
    }

    /**
     * Pages are written in form.getPages() order, and any page without PageInfo is left out of the
     * output.
     */
    public final void save(ValueWriter writer, Form form) throws DataException, IOException {
        writer.beginBlock("FormLayout");
        writer.writeCoded("LayoutKind", kind);

        for (Iterator i = form.getPages().iterator(); i.hasNext();) {
            FormPage page = (FormPage)i.next();
            PageInfo element = getElement(page);

            if (element != null) {
                element.writePage(writer, this, page);
            }
        }

        writer.endBlock();
    }

    public final int findNextIndex(Form form, int index, int pageKind) {
        int result = -1;

        // A negative index gives -1; otherwise the scan starts at index + 1 and stops at the first
        // match.
        if (index >= 0) {
            for (int i = index + 1; i < form.getPageCount(); i++) {
                PageInfo element = getElement(form.getPage(i));
                boolean visible = false;

                switch (pageKind) {
                case PageKind.ANY:
                    visible = true;
                    break;

                case PageKind.RECIPIENT_VISIBLE:
                    visible = element != null && element.isRecipientVisible();
                    break;

                case PageKind.VISIBLE:
                    visible = element != null && element.isVisible();
                    break;                
                }

                if (visible) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public final List getEntries(FormPage page) {
        // Callers get a read-only view; a page with no entries yields an empty list.
        if (entries.containsKey(page)) {
            return Collections.unmodifiableList((List)entries.get(page));
        } else {
            return Collections.emptyList();
        }
    }

    public final boolean isEditable(Region2 region) {
        // Display-only types are never editable. EMAIL needs EDIT mode and UNIQUE_ID needs
        // override rights. Any type that passes or is not listed goes on to the control checks
        // below.
        switch (region.getType()) {
        case LABEL:
        case AUDIO:
        case VIDEO:
        case CAMERA:
        case PEN:
        case SCAN:
        case GPS:
        case MIRROR:
        case CALCULATION:
            return false;

        case EMAIL:
            if (region.getEmailRegionValueMode() != EmailValueMode.EDIT) {
                return false;
            }

            break;

        case UNIQUE_ID:
            if (!region.isUserCanOverride()) {
                return false;
            }

            break;

        case DATASOURCE:
            // A required data source without override is blocked when it has at most one result: a
            // result of size 1 returns false, while size 2 continues.
            if (!region.isUserCanOverride() && (region.getResult() == null || region.getResult().size() <= 1) &&
                    region.isRequired()) {

                return false;
            }

            break;
        }

        // Even a suitable region needs a registered control that is not a popup, and the region
        // must be editing.
        FormRegion control = getControl(region);

        if (control == null) {
            return false;
        } else if (control.isPopup()) {
            return false;
        } else if (!region.isEditing()) {
            return false;
        } else {
            return true;
        }
    }

    /** The layout kind. */
    private LayoutKind kind;

    /** The context in which the layout is used. */
    private FormContext context;

    /** The page info of each page. */
    private HashMap elements;

    /** The control of each region. */
    private HashMap controls;

    /** The entries of each page. */
    private HashMap entries;

    /** The number given to the next added entry. */
    private int nextEntryNumber;
}
