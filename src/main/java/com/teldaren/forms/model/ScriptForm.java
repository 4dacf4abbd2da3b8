/*
 * Exposes a Form to scripts, building page and region wrappers that share this form's ScriptHost
 * and passing returned strings through host.wrapValue. Page arguments arrive as plain Objects and
 * are checked to be ScriptPage before being unwrapped. insertPage prepares a detached page before
 * adding it: it renumbers the page's regions, renames check groups and the page name where they
 * clash, and copies layout from the view when one applies. Locking and unlocking are forwarded to
 * the form's notifyPagesEntered and notifyPagesExited.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ScriptForm
{
    /**
     * Static, so Java code holding a ScriptForm can reach the underlying Form while the field
     * itself stays private.
     */
    public static Form unwrap(ScriptForm form)
    {
        return form.document;
    }

    private ScriptHost host = null;
    private Form document = null;

    public ScriptForm(ScriptHost host, Form document)
    {
        this.host = host;
        this.document = document;
    }

    public final Object getName()
    {
        // Under NullScriptHost, wrapValue returns the name unchanged.
        return host.wrapValue(document.getName());
    }

    public final ScriptPage getPageAtIndex(int index)
    {
        FormPage page = document.getPage(index);
        // When the form has no page at that index, null is returned rather than a wrapper.
        if (page != null)
            return new ScriptPage(host, page);
        return null;
    }

    /**
     * Looks up by user page number, which insertPage reassigns and which can differ from the
     * position index used by getPageAtIndex.
     */
    public final ScriptPage getPageByUserPageNumber(int number)
    {
        FormPage page = document.getPageByUserNumber(number);
        if (page != null)
            return new ScriptPage(host, page);
        return null;
    }

    public final int getPageIndex(Object page) throws FormException
    {
        // Null and non-ScriptPage arguments fail with different messages; otherwise the result is
        // whatever indexOfPage reports for the unwrapped page.
        if (page == null)
            throw new FormException(Messages.getMessage("ScriptForm.pageCannotBeNull"));
        if (!(page instanceof ScriptPage))
            throw new FormException(Messages.getMessage("ScriptForm.pageParameterIncorrect"));
        ScriptPage scriptPage = (ScriptPage)page;
        return document.indexOfPage(ScriptPage.unwrap(scriptPage));
    }

    public final int getPagesCount()
    {
        return document.getPageCount();
    }

    public final String getPaymentAccount()
    {
        return document.getPaymentAccount();
    }

    /**
     * Searches fields across the whole form, whereas ScriptPage.getRegion searches only one page.
     */
    public final ScriptRegion getRegion(String name)
    {
        Region2 region = document.getFieldByName(name);
        if (region != null)
            return new ScriptRegion(host, region);
        return null;
    }

    public final void insertPage(Object page, int index) throws FormException
    {
        if (page == null)
            throw new FormException(Messages.getMessage("ScriptForm.pageCannotBeNull"));
        if (!(page instanceof ScriptPage))
            throw new FormException(Messages.getMessage("ScriptForm.pageParameterIncorrect"));
        ScriptPage scriptPage = (ScriptPage)page;
        FormPage formPage = ScriptPage.unwrap(scriptPage);
        // A page that already has an owning form is refused.
        if (formPage.getForm() != null)
            throw new FormException(Messages.getMessage("ScriptForm.pageAlreadyOwned"));
        // The page's own user number is saved before it is replaced; it is needed later to find
        // the document page whose layout is copied.
        int formPageNumber = formPage.getUserPageNumber();
        int documentPageNumber = document.nextPageNumber();
        // The page's regions are given the old and new numbers through applyToRegions, with no
        // listener, before the page's own number is changed.
        formPage.applyToRegions(formPageNumber, documentPageNumber, Listener.NONE);
        // A separate copy, so the loop below can remove entries without touching the page's own
        // list.
        ArrayList<Region2> checkboxes = new ArrayList<Region2>(formPage.getRegionsByType(RegionType.CHECKBOX));
        // Works from the end of the list: each checkbox taken is removed, and when its group is
        // renamed, the inner loop also renames and removes every other checkbox in that group. For
        // example, with A, B and C all in group g, C is taken first, g gets a unique name, then B
        // and A are renamed and removed, and the outer loop ends.
        while (checkboxes.size() > 0)
        {
            Region2 region = checkboxes.get(checkboxes.size() - 1);
            checkboxes.remove(checkboxes.size() - 1);
            String attribute = region.getCheckGroup();
            if (attribute != null && attribute.length() > 0)
            {
                // Give the inserted page's check group a new name when the document already uses it
                if (document.isCheckGroupConsistent(document.getCheckGroup(attribute)))
                {
                    // The new group is built from the document's group under the old name and
                    // added to the document before any region refers to the new name.
                    String uniqueName = document.makeUniqueCheckGroupName(attribute);
                    CheckGroup oldGroup = document.getCheckGroup(attribute);
                    CheckGroup newGroup = new CheckGroup(uniqueName, oldGroup);
                    document.addCheckGroup(newGroup);
                    region.setCheckGroup(uniqueName);
                    // Runs backwards so that remove(i) cannot shift entries that are still to be
                    // visited.
                    for (int i = checkboxes.size() - 1; i >= 0; --i)
                    {
                        if (attribute.equals(checkboxes.get(i).getCheckGroup()))
                        {
                            checkboxes.get(i).setCheckGroup(uniqueName);
                            checkboxes.remove(i);
                        }
                    }
                }
            }
        }
        // The page takes the document's next user number, while formPageNumber keeps the old one
        // for the layout lookup below.
        formPage.setUserPageNumber(documentPageNumber);
        // The page name is made unique within the document, just as the clashing group names were
        // above.
        formPage.setName(document.makeUniquePageName(formPage.getName()));
        // Layout data is copied only when there is a view with a layout and a document page that
        // holds the inserted page's former user number, the source of the layout copy. Without
        // them, the page is inserted with no layout entries.
        FormPage oldFormPage = host.getView() != null && host.getView().getPages() != null
                ? document.getPageByUserNumber(formPageNumber) : null;
        if (oldFormPage != null)
        {
            FormLayout formLayout = host.getView().getPages();
            PageInfo element = formLayout.getElement(oldFormPage);
            // A fresh PageInfo copy is stored, so later visibility changes on one page do not
            // affect the other; a missing entry stays null.
            formLayout.setElement(formPage, element == null ? null : new PageInfo((PageInfo)element));
            List<PageControl> controls = formLayout.getEntries(oldFormPage);
            // Each control entry of the source page is copied with PageControl.copyControl and
            // added to the new page.
            for (Iterator<PageControl> i = controls.iterator(); i.hasNext();)
            {
                PageControl control = i.next();
                formLayout.addEntry(formPage, PageControl.copyControl(control));
            }
            // Regions are matched by name: each source region's control is copied onto the new
            // page's region with the same name, and null is set where the source region has no
            // control.
            List<Region2> regions = oldFormPage.getRegions();
            for (Iterator<Region2> i = regions.iterator(); i.hasNext();)
            {
                Region2 oldRegion = i.next();
                FormRegion oldFormRegion = formLayout.getControl(oldRegion);
                formLayout.setControl(formPage.findRegion(oldRegion.getName()), oldFormRegion == null ? null : new FormRegion(oldFormRegion));
            }
        }
        // Inserted last, so the layout lookup above could only match a page already in the
        // document, never this one.
        document.insertPage(formPage, index);
    }

    public final void lockRegionValues()
    {
        document.notifyPagesEntered();
    }

    public final void setPaymentAccount(String paymentAccount)
    {
        document.setPaymentAccount(paymentAccount);
    }

    /**
     * This form is the target: field values are copied from the other form's document into this
     * one.
     */
    public final void smartFill(ScriptForm form) throws IOException
    {
        document.copyFieldValues(form.document);
    }

    public final void unlockRegionValues()
    {
        document.notifyPagesExited();
    }
}
