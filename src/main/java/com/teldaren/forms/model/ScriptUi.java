/*
 * Forwards script UI requests to the host's current view: opening a URL, showing a message box or
 * a dialog with a named callback, and going to a user page number.
 */
package com.teldaren.forms.model;

public final class ScriptUi
{
    private ScriptHost host;

    public ScriptUi(ScriptHost host)
    {
        this.host = host;
    }

    public final void openURL(String url)
    {
        host.getView().openUrl(url);
    }

    /**
     * The two-argument form returns showMessageBox's int, while the three-argument form returns
     * nothing and passes a callback name instead.
     */
    public final int showDialog(String message, int buttons)
    {
        return host.getView().showMessageBox(message, buttons);
    }

    public final void showDialog(String message, int buttons, String callback)
    {
        host.getView().showScriptDialog(message, buttons, callback);
    }

    public final void showUserPageNumber(int pageNumber)
    {
        host.getView().goToPage(pageNumber);
    }
}
