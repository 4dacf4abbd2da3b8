/*
 * Displays one sent form, chosen by resource key, in a PenRegion view and serves as that view's
 * PenSettings. Setting lookups read CachedSettings and fall back to the caller's default. onResume
 * reattaches to a LoadSentFormTask or starts one. onPause cancels tasks, stores the current page,
 * detaches the view and releases the loaded form. A data-file export copies a region's file with
 * FileCopyTask and keeps the copy's path in pendingDataExport. That path is saved across
 * recreation and deleted by deleteCachedComponents.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.teldaren.app.common.FileCopyRequest;
import com.teldaren.app.common.FileCopyTask;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.SentForm;
import com.teldaren.app.common.UserSession;
import com.teldaren.forms.model.FileRegion;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.UniqueIdRegion;
import com.teldaren.forms.view.FileStore;
import com.teldaren.forms.view.PenRegion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Shows one sent form. Of the PenSettings requests, only playAudio and playVideo act, and
 * both export the region's data file.
 */
public class ShowSentFormActivity extends Activity implements com.teldaren.forms.view.PenSettings {
    /**
     * The loaded form, or null when none is held; onPause releases it and sets it back to null.
     */
    SentForm sentForm;
    private UUID resourceKey;
    /**
     * -1 until a page is recorded; onPause stores the view's current page here and it is saved in
     * the bundle.
     */
    int pageIndex;
    PenRegion formView;
    private UserSession launchParams;
    /**
     * Name and path of the last exported copy; it is kept across recreation so the file can still
     * be deleted.
     */
    FileExportInfo pendingDataExport;
    ManagedTaskTracker stateHelper;
    private CommonLocalBroadcastReceiver broadcastReceiver;
    private InactivityTimer lifecycleHelper;
    /**
     * Read by getInt, getBoolean and getIntArray.
     */
    private com.teldaren.app.common.CachedSettings valueStore;
    private FormHost formListener;

    public ShowSentFormActivity() {
        super();
        lifecycleHelper = new InactivityTimer(this);
        broadcastReceiver = new CommonLocalBroadcastReceiver(this);
        // Returned by getFormHost.
        formListener = new SentFormCallbacks(this, (byte) 0);
    }

    /**
     * Deletes the exported copy and clears the record; does nothing when there is no export.
     */
    final void deleteCachedComponents() {
        if (pendingDataExport != null) {
            new File(pendingDataExport.path).delete();
            pendingDataExport = null;
        }
    }

    private void exportDataFile(String s) {
        OutputStream outputstream;
        // The region named s is cast to FileRegion, so s must name a file region. Its data file is
        // read from the form's data directory.
        FileRegion region = (FileRegion) sentForm.getDataSource().getFieldByName(s);
        File file = new File(sentForm.getDataDir(), region.getDataFile());
        File file1 = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when shared storage is unavailable; the export is then
        // dropped after a log line.
        if (file1 == null) {
            Log.i("ShowSentFormActivity", "exiting startMediaPlaybackForRegion because getExternalFilesDir returned null");
            return;
        }
        // The copy is named from the region's data file; for example, "clip.mp4" becomes
        // "dataexport.clip.mp4" in that directory.
        file1 = new File(file1, (new StringBuilder("dataexport.")).append(region.getDataFile()).toString());
        // Deletes any earlier copy with the same name before the new copy is made.
        file1.delete();
        try {
            outputstream = openFileOutput(file1.getName(), MODE_PRIVATE);
        } catch (IOException ioexception) {
            throw new RuntimeException(ioexception);
        }
        if (outputstream != null)
            try {
                outputstream.close();
            } catch (IOException ioexception) {
                throw new RuntimeException(ioexception);
            }
        // The record is set before the task starts, so onSaveInstanceState can save it and
        // deleteCachedComponents can find the file.
        pendingDataExport = new FileExportInfo();
        pendingDataExport.name = s;
        pendingDataExport.path = file1.getAbsolutePath();
        FileCopyRequest filecopyrequest = new FileCopyRequest();
        filecopyrequest.source = file;
        filecopyrequest.destination = file1;
        // ExportFileTaskCallback receives the copy result; the fixed tag names this task in the
        // tracker.
        stateHelper.execute("com.teldaren.android.ShowSentFormActivity.EXPORT_REGION_DATA_FILE_TASK", new FileCopyTask(), new ExportFileTaskCallback(this), new FileCopyRequest[]{
                filecopyrequest
        });
    }

    @Override
    public final int getInt(String s, int i) {
        // Returns the stored value when there is one, otherwise the default i.
        Integer integer = valueStore.getInteger(s);
        if (integer != null)
            i = integer.intValue();
        return i;
    }

    @Override
    public final FormHost getFormHost() {
        return formListener;
    }

    @Override
    public final boolean getBoolean(String s) {
        // A missing setting reads as false.
        Boolean flag = valueStore.getBoolean(s);
        if (flag != null)
            return flag.booleanValue();
        return false;
    }

    @Override
    public final int[] getIntArray(String s, int[] ai) {
        // The stored array replaces the default ai when present.
        int[] values = valueStore.getIntArray(s);
        if (values != null)
            ai = values;
        return ai;
    }

    /**
     * Capture requests do nothing in this activity.
     */
    @Override
    public final void recordAudio(String s) {
    }

    @Override
    public final void playAudio(String s) {
        exportDataFile(s);
    }

    @Override
    public final void scanBarcode(String s) {
    }

    @Override
    public final void capturePhoto(String s) {
    }

    @Override
    public final void pickImage(String s) {
    }

    @Override
    public final void openSketch(String s) {
    }

    @Override
    public final void recordVideo(String s) {
    }

    @Override
    public final void playVideo(String s) {
        exportDataFile(s);
    }

    @Override
    public final void showUniqueIdError(UniqueIdRegion uniqueidregion) {
        // Shows the region's error text in a dialog fragment under the "error_message" tag.
        android.app.DialogFragment dialogfragment = ErrorDialogFragment.newInstance(uniqueidregion.notifyPageChanged());
        dialogfragment.show(getFragmentManager(), "error_message");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.showsentform);
        setTitle(getString(R.string.showsentform_label, new Object[]{getString(R.string.app_name)}));
        valueStore = new com.teldaren.app.common.CachedSettings(getApplicationContext());
        formView = (PenRegion) findViewById(R.id.showsentform_formview);
        formView.setPenSettings(this);
        if (LayoutUtils.isTablet(this))
            ((View) (formView)).setBackgroundDrawable(new LogoDrawable(this));
        resourceKey = new UUID(0L, 0L);
        // Set before the bundle is checked, so a first launch starts with no recorded page.
        pageIndex = -1;
        if (getIntent().hasExtra("com.teldaren.android.ShowSentFormActivity.resourceKey"))
            resourceKey = (UUID) getIntent().getSerializableExtra("com.teldaren.android.ShowSentFormActivity.resourceKey");
        // Saved values replace the intent's resource key and any default, restoring the page and
        // the pending export.
        if (bundle != null) {
            stateHelper = com.teldaren.app.common.ManagedTaskTracker.fromBundle(bundle);
            launchParams = com.teldaren.app.common.UserSession.fromBundle(bundle);
            if (bundle.containsKey("com.teldaren.android.ShowSentFormActivity.pageIndex"))
                pageIndex = bundle.getInt("com.teldaren.android.ShowSentFormActivity.pageIndex");
            if (bundle.containsKey("com.teldaren.android.ShowSentFormActivity.resourceKey"))
                resourceKey = (UUID) bundle.getSerializable("com.teldaren.android.ShowSentFormActivity.resourceKey");
            if (bundle.containsKey("com.teldaren.android.ShowSentFormActivity.pendingDataFileExport"))
                pendingDataExport = (FileExportInfo) bundle.getSerializable("com.teldaren.android.ShowSentFormActivity.pendingDataFileExport");
            return;
        } else {
            stateHelper = new ManagedTaskTracker();
            launchParams = com.teldaren.app.common.UserSession.fromIntent(getIntent());
            return;
        }
    }

    @Override
    protected Dialog onCreateDialog(int i, Bundle bundle) {
        Dialog dialog;
        // Dialog id 0 shows an image from the URI in the bundle; any other id falls back to the
        // base class.
        switch (i) {
            default:
                dialog = super.onCreateDialog(i, bundle);
                break;

            case 0:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.viewimagedlg);
                dialog.setTitle(R.string.viewimagedlg_title);
                ((ImageView) dialog.findViewById(R.id.viewimagedlg_imageview)).setImageURI((Uri) bundle.getParcelable("com.teldaren.android.EditDraftActivity.uri"));
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu0) {
        // A null setting counts as false; returning false shows no options menu.
        Boolean boolean1 = com.teldaren.app.common.DataAccess.getInstance(this).getBooleanSetting("AllowSaveForm");
        if (!(boolean1 == null ? false : boolean1.booleanValue()))
            return false;
        getMenuInflater().inflate(R.menu.saveform, menu0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // Saving needs confirmation first; ExportFileListener handles the yes.
        if (menuitem.getItemId() == R.id.saveform_menuSave) {
            (new AlertDialog.Builder(this)).setMessage(R.string.saveform_confirmSave).setPositiveButton(R.string.dialog_yes, new ExportFileListener(this))
                    .setNegativeButton(R.string.dialog_no, new ShowFormDismissListener(this)).show();
            return true;
        }
        else {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tasks are cancelled first; the page is then read before the view is detached and the
        // form released.
        stateHelper.cancelAll();
        if (sentForm != null) {
            pageIndex = formView.getCurrentPageIndex();
            formView.setFormContext((FileStore) null);
            sentForm.release();
            sentForm = null;
        }
        lifecycleHelper.stop();
        broadcastReceiver.unregister();
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog, Bundle bundle) {
        // Sets the image again so a reused dialog shows the URI of the current request.
        if (i == 0) {
            ((ImageView) dialog.findViewById(R.id.viewimagedlg_imageview)).setImageURI((Uri) bundle.getParcelable("com.teldaren.android.EditDraftActivity.uri"));
        }
        super.onPrepareDialog(i, dialog, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadSentFormCallback loadcallback = new LoadSentFormCallback(this);
        // Starts a new load for resourceKey when no load task can be reattached.
        if (!stateHelper.reattach(LoadSentFormTask.class.getCanonicalName(), loadcallback))
            stateHelper.execute(LoadSentFormTask.class.getCanonicalName(), new LoadSentFormTask(getApplicationContext()), loadcallback, new UUID[]{
                    resourceKey
            });
        lifecycleHelper.start();
        broadcastReceiver.register(launchParams);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        stateHelper.saveState(bundle);
        launchParams.writeToBundle(bundle);
        // pendingDataExport may be null; it is saved either way.
        bundle.putSerializable("com.teldaren.android.ShowSentFormActivity.resourceKey", resourceKey);
        bundle.putInt("com.teldaren.android.ShowSentFormActivity.pageIndex", pageIndex);
        bundle.putSerializable("com.teldaren.android.ShowSentFormActivity.pendingDataFileExport", pendingDataExport);
    }
}
