/*
 * Wraps one FormPage for scripts, using the ScriptHost of whatever created it. Name, region
 * lookup, numbering and region locking go straight to the page. Visibility is held in the view's
 * layout, so getVisible and setVisible read and change the PageInfo that the host's view keeps for
 * this page.
 */
package com.teldaren.forms.model;

public final class ScriptPage
{
    /**
     * ScriptForm uses this to reach the FormPage behind a wrapper, as in getPageIndex and
     * insertPage.
     */
    public static FormPage unwrap(ScriptPage page)
    {
        return page.page;
    }

    private ScriptHost host;
    private FormPage page;

    public ScriptPage(ScriptHost host, FormPage page)
    {
        this.host = host;
        this.page = page;
    }

    /**
     * The copy is wrapped with the same host; ScriptForm.insertPage is the way to place it into a
     * form.
     */
    public final ScriptPage duplicateTemplate()
    {
        return new ScriptPage(host, page.copy());
    }

    public final Object getName()
    {
        return host.wrapValue(page.getName());
    }

    public final ScriptRegion getRegion(String name)
    {
        Region2 region = page.findRegion(name);
        if (region != null)
            return new ScriptRegion(host, region);
        return null;
    }

    public final int getUserPageNumber()
    {
        return page.getUserPageNumber();
    }

    /**
     * Answers false when there is no view, no layout or no PageInfo for this page; it is true only
     * when this page's PageInfo reports it as visible.
     */
    public final boolean getVisible()
    {
        if (host.getView() != null)
        {
            if (host.getView().getPages() == null)
                return false;
            PageInfo element = host.getView().getPages().getElement(page);
            if (element != null && ((PageInfo)element).isVisible())
                return true;
        }
        return false;
    }

    public final void lockRegionValues()
    {
        page.lockRegions();
    }

    public final void setName(String name)
    {
        page.setName(name);
    }

    /**
     * Unlike getVisible, which answers false in these cases, a missing view, layout or page entry
     * here throws.
     */
    public final void setVisible(boolean visible) throws FormException
    {
        if (host.getView() == null || host.getView().getPages() == null)
            throw new FormException(Messages.getMessage("ScriptPage.cannotSetVisibilityWithoutView"));
        PageInfo pageInfo = host.getView().getPages().getElement(page);
        if (pageInfo == null)
            throw new FormException(Messages.getMessage("ScriptPage.cannotSetVisibilityForPageWithoutLayout"));
        // The visible flag and the recipient visibility are both set to the same value.
        pageInfo.setVisible(visible);
        pageInfo.setRecipientVisible(visible);
        // After the change, if the page belongs to a form, the template is marked altered and a
        // page-added event is dispatched for this page.
        if (page.getForm() != null)
        {
            page.getForm().markTemplateAltered();
            page.getForm().dispatchPageAddedEvent(new DocumentEvent(page.getForm(), page));
        }
    }

    public final void unlockRegionValues()
    {
        page.unlockRegions();
    }
}
