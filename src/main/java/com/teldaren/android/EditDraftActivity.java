/*
 * Runs the editing screen for a single form draft. It opens the draft, shows its pages in the
 * pen-enabled form view, forwards form model events to that view, and starts the captures that
 * fill regions: photo, gallery image, audio, video, ink sketch, barcode and payment. Most captures
 * record their target in a pending field, launch another activity or task, and store the raw
 * result in onActivityResult; openDraft applies that result to the draft the next time onResume
 * runs. Pending fields, the page index and script callback names are saved to the instance state
 * bundle and read back in onCreate, while the open draft object itself is carried across
 * configuration changes through onRetainNonConfigurationInstance. Sending validates the draft,
 * gathers recipients, waits for form logic to go idle, rejects unique-id failures, closes the
 * draft and hands it to SendFormTask.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.CachedSettings;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.DeleteDraftTask;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FileCopyRequest;
import com.teldaren.app.common.FileCopyTask;
import com.teldaren.app.common.FormDraft;
import com.teldaren.app.common.FormRefInfo;
import com.teldaren.app.common.GetAvailableRecipientsTask;
import com.teldaren.app.common.ImageCopyParams;
import com.teldaren.app.common.ImageCopyTask;
import com.teldaren.app.common.LoadFormParams;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.ContactKey;
import com.teldaren.app.common.RecipientQuery;
import com.teldaren.app.common.ResourceStringProvider;
import com.teldaren.app.common.SendFormParams;
import com.teldaren.app.common.SendFormTask;
import com.teldaren.app.common.StartDraftWithPreFillTask;
import com.teldaren.app.common.SynchronizeDraftService;
import com.teldaren.app.common.TaskListener;
import com.teldaren.app.common.User;
import com.teldaren.app.common.UserSession;
import com.teldaren.forms.model.AppSettings;
import com.teldaren.forms.model.BarcodeField;
import com.teldaren.forms.model.ButtonControl;
import com.teldaren.forms.model.ContentEvent;
import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.DocumentEvent;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.ImageRegion;
import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Messages;
import com.teldaren.forms.model.PageKind;
import com.teldaren.forms.model.ProcessPaymentAction;
import com.teldaren.forms.model.Rectangle2;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.RegionList;
import com.teldaren.forms.model.UniqueIdRegion;
import com.teldaren.forms.model.ValidationFailure;
import com.teldaren.forms.view.FileStore;
import com.teldaren.forms.view.PenOptions;
import com.teldaren.forms.view.PenRegion;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the form model's listener through the visit methods, as the pen settings source for the
 * form view, and as the target of several dialog and script callbacks, so many of its public
 * methods are entered from outside this class while a draft is open.
 */
public class EditDraftActivity extends Activity implements MediaDialogCallback,
WorkflowStateListener, SelectionHandler,
SentFormsListener, RegionRetryHandler,
com.teldaren.forms.model.RegionVisitor, com.teldaren.forms.view.PenSettings
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_CAPTURE_MEDIA is shared by external audio recording and video capture, so both
     * results take the same path-resolving branch.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 0;
    private static final int REQUEST_SELECT_IMAGE = 1;
    private static final int REQUEST_SELECT_RECIPIENTS = 2;
    private static final int REQUEST_CAPTURE_MEDIA = 3;
    private static final int REQUEST_CAPTURE_INK = 4;
    static final int REQUEST_PROCESS_PAYMENT = 5;

    /**
     * Dialog ids for showDialog, built in onCreateDialog; SAVE_DATA_DIALOG is shown only from
     * onBackPressed.
     */
    static final int IMAGE_VIEW_DIALOG = 0;
    private static final int SAVE_DATA_DIALOG = 2;
    static final int SCRIPT_DIALOG = 3;

    /**
     * Keys under which pendingTasks runs the import, recompress and export copies. openDraft
     * reattaches listeners by these same keys after a restart, so the key used when executing a
     * task must match the key used when reattaching it.
     */
    private static final String IMPORT_REGION_DATA_FILE_TASK_NAME = "com.teldaren.android.EditDraftActivity.IMPORT_REGION_DATA_FILE_TASK";
    private static final String RECOMPRESS_REGION_DATA_FILE_TASK_NAME = "com.teldaren.android.EditDraftActivity.RECOMPRESS_REGION_DATA_FILE_TASK";
    private static final String EXPORT_REGION_DATA_FILE_TASK_NAME = "com.teldaren.android.EditDraftActivity.EXPORT_REGION_DATA_FILE_TASK";

    /**
     * Started in onResume and stopped in onPause; each ink event reschedules it, so its countdown
     * restarts from the last stroke.
     */
    private InactivityTimer mediaCaptureHandler = new InactivityTimer(this);
    /**
     * Registered with the session in onResume and unregistered in onPause, so it only receives
     * broadcasts while the activity is in the foreground.
     */
    private CommonLocalBroadcastReceiver resultReceiver = new CommonLocalBroadcastReceiver(this);

    /**
     * Passed to draft.start and draft.attach, and returned from getFormHost, so scripts running in
     * the draft call back into this activity through it.
     */
    ScriptHostCallbacks scriptHost = new ScriptHostCallbacks(this);

    /**
     * Null while no draft is loaded; set by openDraft and cleared by submitDraft, discardDraft and
     * releaseDraft. onPause closes the draft but keeps the reference, which is how onResume can
     * reattach and reopen the same object.
     */
    FormDraft draft;
    /**
     * Kept even while no draft is open, so openDraft can deliver results that arrived earlier;
     * saved as a parcelable array in onSaveInstanceState.
     */
    private ScriptShowSentFormFragment.SentFormInfo[] sentFormSearchResults;
    /**
     * Name of a script function that receives the sent-form results once; it is cleared before
     * being invoked.
     */
    String sentFormSearchCallback;

    /**
     * Name of a script function that onStateChanged invokes once with the new workflow state.
     */
    String claimWorkflowCallback;
    /**
     * Carried only through onRetainNonConfigurationInstance, not through the saved bundle, so it
     * survives a rotation but not a process restart.
     */
    Object scriptDialogContinuation;

    /**
     * synchronizeAvailable shows and enables the synchronize menu item, confirmSend makes
     * sendToRecipients ask before sending, and confirmBackPressed lets onBackPressed offer to save
     * a new draft.
     */
    boolean synchronizeAvailable;
    boolean confirmSend;
    boolean confirmBackPressed;

    /**
     * -1 means no page has been chosen yet; openDraft replaces it with the first DEFAULT page, and
     * onPause and onSaveInstanceState store the page being viewed.
     */
    int pageIndex;
    /**
     * Stays null until a project is chosen; sendForm refuses to send while it is null.
     */
    private UUID projectKey;
    /**
     * Copied into each photo capture; a non-null value makes openDraft recompress the image
     * instead of copying it.
     */
    Integer recompressQuality;

    /**
     * Recipients returned by the recipient picker, held until openDraft sends them. It is not
     * written to the saved bundle.
     */
    private List pendingRecipients;

    User user;
    /**
     * Target region and file name for an in-app audio recording; onDone commits it and clears it.
     */
    private MediaCaptureTracker pendingMediaCapture;
    /**
     * True from onPause until onResume. onSaveInstanceState checks it because after onPause the
     * form view no longer has a context and the page index was already recorded.
     */
    private boolean paused;
    /**
     * Set after the sketch activity returns and after a state restore, both points where pen
     * options are pushed into the form view.
     */
    boolean sketchCompleted = false;

    PenRegion formView;
    /**
     * Restored from the saved bundle when there is one, otherwise created fresh in onCreate.
     */
    ManagedTaskTracker pendingTasks;
    UserSession session;
    /**
     * One import in progress: region name, source path, generated target name, optional recompress
     * quality and whether to delete the source. Each new capture replaces it, so at most one
     * import is tracked at a time.
     */
    SerializedFormRecord pendingDataFileImport;
    /**
     * key holds the region id and value the absolute path of the exported copy; openDraft deletes
     * that file when no export task is still running.
     */
    SerializedKeyValuePair pendingDataFileExport;
    /**
     * fileName holds the region name, content the returned stroke bytes, and overwrite is set when
     * the sketch canvas was sized to match the region.
     */
    private SerializedFileData pendingInkCanvas;
    /**
     * label holds the barcode region name and value the scanned text.
     */
    private SerializedValuePair pendingBarcodeScan;
    /**
     * Replaced in onCreate by the intent's draftId extra, which a saved bundle value overrides in
     * turn.
     */
    UUID draftId;
    /**
     * Once true it stays true across reopen (see openDraft); finish deletes a new draft that was
     * never edited or saved.
     */
    private boolean draftIsNew;
    /**
     * The payment result waits here until openDraft can apply it through the button whose id is
     * pendingPaymentControlId.
     */
    AppSettings pendingPaymentResult;
    Integer pendingPaymentControlId;
    /**
     * Recipients of a send that is waiting for the draft's form logic to become idle; saved in the
     * bundle so a restart can resume or drop it.
     */
    SerializedItemList pendingSendForm;

    /**
     * Continuation registered with draft.runWhenIdle; onPause removes it from the draft so a
     * closed draft does not run it.
     */
    StartSendFormContinuationRunnable formLogicListener;
    /**
     * Backs getInt, getBoolean and getIntArray, and the FullScreenCanvasMode lookup in openSketch.
     */
    private CachedSettings settings;

    @Override
    public void showUniqueIdError(UniqueIdRegion region)
    {
        // The fragment receives the region's display id and the value of notifyPageChanged, and is
        // tagged "unique_id_error" in the fragment manager.
        RegionErrorDialogFragment.newInstance(region.getDisplayId(), region.notifyPageChanged()).show(getFragmentManager(), "unique_id_error");
    }

    @Override
    public void handleSelection(String callback, int selection)
    {
        // The chosen index is boxed and passed as the single argument of the named script
        // function.
        draft.getDataSource().getEvaluator().invokeFunction(callback, new Object[] { Integer.valueOf(selection) });
    }

    @Override
    public void onStateChanged(int state)
    {
        // The field is copied and cleared before the call, so a callback that starts another claim
        // can store a new callback name without it being wiped afterwards.
        String oldCallback = claimWorkflowCallback;
        claimWorkflowCallback = null;
        ActivityResultHolder result = new ActivityResultHolder(this);
        // The workflow state is passed to the script as the resultCode of an ActivityResultHolder.
        result.resultCode = state;
        draft.getDataSource().getEvaluator().invokeFunction(oldCallback, new Object[] { result });
    }

    // Implementation of the SentFormsListener interface
    @Override
    public void onSentFormsLoaded(ScriptShowSentFormFragment.SentFormInfo[] results)
    {
        // With no draft open the results only wait here; openDraft delivers them once a draft is
        // attached.
        sentFormSearchResults = results;
        if (draft != null)
            deliverSentFormResults();
    }

    /**
     * Converts the stored results into FormRefInfo entries, stores them in the draft, and passes
     * them to the pending script callback if there is one. A null result list stays null all the
     * way through, so the script sees null rather than an empty array. For example, two results
     * become a two-element array carrying each one's RefNum, WorkflowStatus and IsClaimable.
     */
    final void deliverSentFormResults()
    {
        FormRefInfo[] searchResult;
        if (sentFormSearchResults != null)
        {
            searchResult = new FormRefInfo[sentFormSearchResults.length];
            for (int i = 0; i < sentFormSearchResults.length; i++)
                searchResult[i] = new FormRefInfo(sentFormSearchResults[i].RefNum, sentFormSearchResults[i].WorkflowStatus, sentFormSearchResults[i].IsClaimable);
        }
        else
        {
            searchResult = null;
        }

        // The draft always receives the results; the script callback runs only when one is
        // waiting.
        draft.setSearchResults(searchResult);
        if (sentFormSearchCallback != null)
        {
            // Cleared before invoking for the same reason as in onStateChanged: the callback may
            // start a new search.
            String oldCallback = sentFormSearchCallback;
            sentFormSearchCallback = null;
            draft.getDataSource().getEvaluator().invokeFunction(oldCallback, new Object[] { searchResult });
        }
    }

    @Override
    public void visit(ItemEvent itemEvent)
    {
        // Each model event is forwarded to the form view so it can redraw; only message, ink and
        // content events get extra handling here.
        formView.visit(itemEvent);
    }

    @Override
    public void visit(DocumentEvent documentEvent)
    {
        formView.visit(documentEvent);
    }

    @Override
    public void visit(MessageEvent messageEvent)
    {
        formView.visit(messageEvent);
        // A message that belongs to no element has no place to appear in the form, so it is also
        // shown as an error dialog.
        if (messageEvent.getElement() == null)
            showError(messageEvent.getMessage());
    }

    @Override
    public void visit(ElementSelectEvent elementSelectEvent)
    {
        formView.visit(elementSelectEvent);
    }

    @Override
    public void visit(ElementChangeEvent elementChangeEvent)
    {
        formView.visit(elementChangeEvent);
    }

    // Implementation of the RegionRetryHandler interface
    @Override
    public void retryRegion(String regionId)
    {
        if (draft == null)
        {
            Log.e("EditDraftActivity", "Draft is null in retryFailedUniqueId");
            return;
        }

        // The region is looked up by name in the draft's data source; only a UniqueIdRegion is
        // registered again, and any other outcome is only logged.
        Region2 region = draft.getDataSource()
                              .getFieldByName(regionId);

        if (region == null || !(region instanceof UniqueIdRegion))
        {
            Log.e("EditDraftActivity",
                  String.format("Region %s is not found or is not a unique id region", regionId));
            return;
        }
        ((UniqueIdRegion) region).register();
    }

    @Override
    public void visit(InkEvent inkEvent)
    {
        // Each stroke restarts the inactivity timer before the view redraws.
        mediaCaptureHandler.reschedule();
        formView.visit(inkEvent);
    }

    @Override
    public void visit(ContentEvent contentEvent)
    {
        // Content events are not forwarded to the view; only their payload name is shown as an
        // error.
        showError(contentEvent.getPayload().getName());
    }

    @Override
    public FormHost getFormHost()
    {
        return scriptHost;
    }

    @SuppressWarnings("deprecation")
    final void showError(String message)
    {
        ErrorDialogFragment.newInstance(message).show(getFragmentManager(), "error_message");
    }

    final void showMessage(String message)
    {
        MessageDialogFragment.newInstance(message).show(getFragmentManager(), "message");
    }

    /**
     * Binds a loaded draft to the activity and then applies, in order, every result that was
     * stored while it was closed: a waiting send, data file import, export cleanup, ink, barcode,
     * recipients and payment. Sending recipients can run submitDraft, which closes and nulls the
     * draft, so the code near the end checks for null before touching it again.
     */
    void openDraft(FormDraft draft)
    {
        // The message provider is set before the draft starts so that messages produced during
        // start resolve from this activity's resources.
        Messages.setProvider(new ResourceStringProvider(getResources()));

        this.draft = draft;
        // -1 is the sentinel set in onCreate; a restored index is kept as it is.
        if (pageIndex == -1)
            pageIndex = this.draft.getConfig()
                                  .findFirstIndex(this.draft.getDataSource(), PageKind.DEFAULT);
        // Registers this activity for model events; every path that closes the draft removes the
        // listener first.
        this.draft.getDataSource().addListener(this);
        Draft state = DataAccess.getInstance(getApplicationContext())
                                 .getDraft(draftId);

        // Opening continues while the project picker is shown; sendForm blocks sending until
        // selectProject stores a key.
        projectKey = state.projectKey;
        if (state.projectKey == null)
        {
            // Prompt the user for a project key
            ProjectPickerDialogFragment dialogFragment = new ProjectPickerDialogFragment(this);
            dialogFragment.show(this.getFragmentManager(), "select_project_new_draft");
        }
        // A failure to start the draft or its location updates is rethrown unchecked and ends the
        // activity.
        try
        {
            this.draft.start(scriptHost);
            this.draft.startLocationUpdates();
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }

        // The view gets the draft before showPageAt, which needs a context to draw the page.
        formView.setFormContext(this.draft);
        formView.showPageAt(pageIndex);
        // Search results that arrived while the draft was closed are delivered now.
        if (sentFormSearchResults != null && sentFormSearchCallback != null)
            deliverSentFormResults();
        // Combined with OR so a draft that was new when first opened still counts as new after a
        // pause and reopen, even if isFresh is no longer true.
        draftIsNew = draftIsNew || this.draft.isFresh();

        // Resume a send that was waiting for the form logic to finish.
        if (pendingSendForm != null)
        {
            // Without running logic nothing would call the continuation, so the pending send is
            // dropped instead of waiting forever.
            if (this.draft.hasPendingTasks())
            {
                formLogicListener = new StartSendFormContinuationRunnable(this);
                this.draft.runWhenIdle(formLogicListener);
            }
            else
            {
                Log.w("EditDraftActivity",
                      "Ignoring pending send form because draft logic is not running. This is only expected if Android killed and resumed our process in the background during async processing.");
                pendingSendForm = null;
            }
        }
        // Reconnects the listener of a recipient query started by sendForm if that query is still
        // running.
        this.pendingTasks.reattach(GetAvailableRecipientsTask.class.getCanonicalName(), new MandatoryCheckTask(this));
        // An import resumes only once its source path is known; picker results with no resolvable
        // path clear the record in onActivityResult.
        if ((pendingDataFileImport != null) && (pendingDataFileImport.sourcePath != null))
        {
            // Finish up the data file import.
            TaskListener listener;
            // A null quality (gallery picks, video and audio) means a plain file copy; a set
            // quality, from capturePhoto, means recompressing the image.
            if (pendingDataFileImport.recompressQuality == null)
            {
                // Copy the data file into the draft's data folder.
                listener = new ImportDataFileTask(this);
                // Reattaching first stops a restarted activity from starting a second copy of a
                // task that is still running; a new copy starts only when reattach reports no
                // running task.
                if (!this.pendingTasks.reattach(IMPORT_REGION_DATA_FILE_TASK_NAME, listener))
                {
                    // Generate a new name for the data file.
                    int index = pendingDataFileImport.sourcePath.lastIndexOf('.');
                    // The source extension is kept on the new name, for example "photo.jpg" gives
                    // ".jpg", and a name with no dot gives an empty extension.
                    String extension = (index >= 0) ? pendingDataFileImport.sourcePath.substring(index) : "";

                    // A random UUID name avoids clashes in the draft's data folder; it is stored
                    // in the record so onDataFileImportFinished can commit the same name.
                    pendingDataFileImport.targetFileName = UUID.randomUUID()
                                                          .toString() + extension;
                    FileCopyRequest request = new FileCopyRequest();
                    request.source = new File(pendingDataFileImport.sourcePath);
                    request.destination = new File(this.draft.getDataFolder(), pendingDataFileImport.targetFileName);
                    this.pendingTasks.execute(IMPORT_REGION_DATA_FILE_TASK_NAME,
                                              new FileCopyTask(),
                                              listener,
                                              new FileCopyRequest[] { request });
                }
            }
            else
            {
                // Recompress the image into the draft's data folder.
                listener = new ImportSyncTask(this);
                // Same reattach-or-start rule as the plain copy, but under the recompress task
                // key.
                if (!this.pendingTasks.reattach(RECOMPRESS_REGION_DATA_FILE_TASK_NAME, listener))
                {
                    // Generate a new name for the data file.
                    int index = pendingDataFileImport.sourcePath.lastIndexOf('.');
                    String extension = (index >= 0) ? pendingDataFileImport.sourcePath.substring(index) : "";

                    pendingDataFileImport.targetFileName = UUID.randomUUID()
                                                          .toString() + extension;
                    ImageCopyParams request = new ImageCopyParams();
                    request.source = new File(pendingDataFileImport.sourcePath);
                    request.destination = new File(this.draft.getDataFolder(), pendingDataFileImport.targetFileName);
                    request.quality = pendingDataFileImport.recompressQuality;
                    this.pendingTasks.execute(RECOMPRESS_REGION_DATA_FILE_TASK_NAME,
                                              new ImageCopyTask(),
                                              listener,
                                              new ImageCopyParams[] { request });
                }
            }
        }

        // With no export task still running, a leftover export record means an export that was
        // interrupted, so its partial file is deleted and the record cleared.
        if (!this.pendingTasks.reattach(EXPORT_REGION_DATA_FILE_TASK_NAME, new MediaExportTask(this)))
        {
            if (pendingDataFileExport != null)
            {
                // A data file export has been started but not finished. pendingDataFileExport contains the name
                // of the region and the path to the temp file.
                File temp = new File(pendingDataFileExport.value);
                temp.delete();
                pendingDataFileExport = null;
            }
        }

        if (pendingInkCanvas != null)
        {
            // fileName holds the region name here, not a file name.
            Region2 region = this.draft.getDataSource()
                                 .getFieldByName(pendingInkCanvas.fileName);
            FormRegion parent = this.draft.getConfig()
                                          .getControl(region);

            // With no content or no strokes the region is given null ink with zero offsets and
            // scale 1.0, which clears it.
            InkDocument document = null;
            if (pendingInkCanvas.content != null)
            {
                document = InkDocument.deserialize(pendingInkCanvas.content);
            }

            byte[] content = null;
            double scale = 1.0;
            int dx = 0;
            int dy = 0;
            if (document != null && document.getStrokeCount() > 0)
            {
                // When the canvas was not sized to the region, the strokes are shifted so their
                // bounds start at the origin and scaled to fit inside the region. For example, a
                // 96 by 48 region gives 2540 by 1270; stroke bounds of 5080 by 1270 give ratios
                // 0.5 and 1.0, and the smaller, 0.5, keeps both dimensions inside the region.
                if (!pendingInkCanvas.overwrite)
                {
                    Rectangle2 documentBounds = document.getBounds();
                    Rectangle2 bounds = parent.getRectangle();

                    float widthInEMU = bounds.width * 2540.0F / 96.0F;
                    float heightInEMU = bounds.height * 2540.0F / 96.0F;
                    float actualScale = Math.min(widthInEMU / documentBounds.width, heightInEMU / documentBounds.height);

                    content = pendingInkCanvas.content;
                    scale = actualScale;
                    dx = -documentBounds.x;
                    dy = -documentBounds.y;
                }
                else
                {
                    // When overwrite is set, the canvas already matched the region shape, so the
                    // strokes are stored unscaled and unshifted.
                    content = pendingInkCanvas.content;
                }
            }
            // The ink is stored first, then the done event fires, and the record is cleared so the
            // next openDraft does not apply it again.
            region.setMobileInkData(content, dx, dy, scale);
            region.fireDoneInking();
            pendingInkCanvas = null;
        }

        // The scanned text replaces the barcode field's value; onActivityResult has already
        // dropped scans that returned no contents.
        if (pendingBarcodeScan != null)
        {
            BarcodeField property = (BarcodeField) this.draft.getDataSource()
                                                             .getFieldByName(pendingBarcodeScan.label);
            property.setValue(FormValue.ofText(pendingBarcodeScan.value));
            pendingBarcodeScan = null;
        }

        if (pendingRecipients != null)
        {
            // The field is cleared before sending so it cannot be sent twice, even if
            // sendWithRecipients leads back into openDraft.
            List recipients = pendingRecipients;
            pendingRecipients = null;
            sendWithRecipients(recipients);
        }

        if (pendingPaymentResult != null)
        {
            // The stored control id picks the ButtonControl whose ProcessPaymentAction applies the
            // result to the data source; without an id the result cannot be routed and only an
            // alert is shown.
            if (pendingPaymentControlId != null)
            {
                ButtonControl control = (ButtonControl) this.draft.getConfig()
                                                                  .findEntry(pendingPaymentControlId.intValue());
                ProcessPaymentAction action =
                    (ProcessPaymentAction) control.getAction();
                action.applyResult(this.draft.getDataSource(), pendingPaymentResult);
                pendingPaymentControlId = null;
            }
            else
            {
                Log.e("EditDraftActivity", "Pending payment control id is null");
                new AlertDialog.Builder(this).setMessage("Pending payment control id is null")
                                             .show();
            }

            // The result is cleared on both paths so it is never applied twice.
            pendingPaymentResult = null;
        }

        // Stop if the draft has been closed.
        if (this.draft == null)
            return;

        // Events queued while the results above were applied are delivered only now, after all of
        // them are in place.
        this.draft.flushQueuedEvents();

        // Stop if the draft has been closed.
        if (this.draft == null)
            return;

        // Warns on open when the draft already exceeds the dispatch limit; the return value is
        // only used by sendForm.
        checkDispatchSize();
    }

    /**
     * Finishes an import once its copy task ends: an error is shown with the exception message,
     * and success commits the generated file name to the region and deletes the camera's temporary
     * source when deleteSource is set. The pending record is null afterwards in every case.
     */
    final void onDataFileImportFinished(Exception exception)
    {
        if (exception != null)
        {
            new AlertDialog.Builder(this)
                    .setMessage(String.format(getString(R.string.common_errorFmt), exception.getMessage())).show();
        }
        else
        {
            if (pendingDataFileImport == null)
            {
                Log.e("EditDraftActivity", "The pending data file import object is null after file copy completes.");
                return;
            }
            // Commit happens before the source delete, so a failed delete still leaves the region
            // pointing at its new copy.
            commitRegionCapture(pendingDataFileImport.regionName, pendingDataFileImport.targetFileName);
            // Remove the temporary file that the camera wrote.
            if (pendingDataFileImport.deleteSource)
            {
                new File(pendingDataFileImport.sourcePath).delete();
            }
        }
        pendingDataFileImport = null;
    }

    @SuppressWarnings("deprecation")
    private void showValidationErrors(RegionList failures, int titleID)
    {
        final RegionList children = failures;
        // One message per failure, in list order, becomes one item in the dialog; the item
        // listener receives the same list so it can find the region for a tapped item.
        String[] messages = new String[failures.count()];
        for (int i = 0; i < children.count(); i++)
            messages[i] = children.getRegion(i).getMessage();
        new AlertDialog.Builder(EditDraftActivity.this).setTitle(titleID)
                                                       .setItems(messages,
                                                                 new EditDraftItemListener(this, children))
                                                       .show();
    }

    /**
     * Opens the recipient picker with the session, draft id, template id, custom email rule,
     * project key and the emails collected from email regions. The choice comes back under
     * REQUEST_SELECT_RECIPIENTS and is sent by the next openDraft.
     */
    final void selectRecipients()
    {
        UUID formId = draft.getDataSource().getFormTemplateId();
        Intent intent = new Intent(this, SelectRecipientsActivity.class);
        session.writeToIntent(intent);
        intent.putExtra("draftId", draftId);
        intent.putExtra("com.teldaren.android.SelectRecipientsActivity.formTemplateId", formId);
        intent.putExtra("com.teldaren.android.SelectRecipientsActivity.customEmailRecipientRule", draft.getDataSource().getCustomEmailRecipientRule());
        intent.putExtra("com.teldaren.android.SelectRecipientsActivity.projectKey", projectKey);
        intent.putStringArrayListExtra("com.teldaren.android.SelectRecipientsActivity.emailRegionRecipients", draft.getEmailRecipients());
        startActivityForResult(intent, REQUEST_SELECT_RECIPIENTS);
    }

    /**
     * Builds one contact key list: each recipient UUID first, then each email address from the
     * draft's email regions. For example, two ids and one email give three keys, ids first. With
     * confirmSend the list is handed to the Yes button's listener and No does nothing; otherwise
     * it is sent at once.
     */
    final void sendToRecipients(List recipientIds)
    {
        ArrayList recipients = new ArrayList<>();
        for (UUID recipientId : (List<UUID>) recipientIds)
        {
            recipients.add(ContactKey.ofUuid(recipientId));
        }
        for (String email : (ArrayList<String>) draft.getEmailRecipients())
        {
            recipients.add(ContactKey.ofText(email));
        }
        if (confirmSend)
        {
            new AlertDialog.Builder(this).setMessage(R.string.editdraft_confirmSend)
                                         .setPositiveButton(R.string.dialog_yes, new EditDraftListListener(this, recipients))
                                         .setNegativeButton(R.string.dialog_no, null)
                                         .show();
            return;
        }
        sendWithRecipients(recipients);
    }

    /**
     * Starts collecting validation messages, checks the primary user and saves the draft, then
     * either submits now or waits for the draft's form logic to become idle. Each failure path
     * ends collecting before it shows the error, so the draft is not left collecting after an
     * aborted send.
     */
    void sendWithRecipients(List recipients)
    {
        try
        {
            draft.beginCollecting();

            draft.verifyPrimaryUser();

            draft.saveDraft();
        }
        catch (IOException e)
        {
            draft.endCollecting();
            showError(e.getMessage());
            return;
        }
        catch (DataException e)
        {
            draft.endCollecting();
            showError(e.getMessage());
            return;
        }
        catch (AppException e)
        {
            draft.endCollecting();
            showError(e.getMessage());
            return;
        }

        // While logic is still running, the recipients are kept in pendingSendForm, which the
        // saved bundle carries across a restart, and the continuation is registered so the send
        // resumes when the draft goes idle.
        if (draft.hasPendingTasks())
        {
            WaitingDialogFragment.newInstance()
                                 .show(this.getFragmentManager(), "running_form_logic");
            pendingSendForm = new SerializedItemList();
            pendingSendForm.items = recipients;
            formLogicListener = new StartSendFormContinuationRunnable(this);
            draft.runWhenIdle(formLogicListener);
        }
        else
        {
            // logic is idle so it is safe to continue
            submitDraft(recipients);
        }
    }

    /**
     * Ends collecting and rejects the send when any collected message belongs to a UniqueIdRegion;
     * other messages do not block it. It then saves, builds the send parameters, closes the draft
     * and starts SendFormTask. After that it either opens the next pre-fill draft or finishes the
     * activity.
     */
    void submitDraft(List recipients)
    {
        List<MessageEvent> failures = draft.endCollecting();

        RegionList uniqueIdFailures = new RegionList();
        for (MessageEvent failure : failures)
        {
            // Find and collect any unique ID errors.
            if (failure.getElement() instanceof UniqueIdRegion)
            {
                uniqueIdFailures.addRegion(new ValidationFailure(failure.getElement(),
                                                                 failure.getMessage()));
            }
        }

        if (uniqueIdFailures.count() > 0)
        {
            showValidationErrors(uniqueIdFailures, R.string.editdraft_sendErrors);
            return;
        }

        // A failed save stops the send with the draft still open, so the user can retry.
        try
        {
            draft.saveIfDirty();
        }
        catch (IOException e)
        {
            showError(e.getMessage());
            return;
        }
        catch (DataException e)
        {
            showError(e.getMessage());
            return;
        }

        SendFormParams parameters = new SendFormParams();
        parameters.templateAltered = draft.getDataSource()
                                    .isTemplateAltered();
        parameters.fileName = draft.getDisplayTitle();
        parameters.subject = draft.getDataSource()
                                  .getDisplayTitle();
        parameters.formDataId = draft.getDataSource()
                                   .getFormDataIdPlaceholder();
        parameters.formTemplateId = draft.getDataSource().getFormTemplateId();
        parameters.resendMode = draft.getDataSource()
                                        .getResendMode();
        parameters.resendOfFormDataId = draft.getDataSource()
                                          .getResendOfFormDataId();
        parameters.session = session;
        parameters.draftId = draftId;
        parameters.recipients = recipients;

        // From this point the activity has no open draft; the listener is removed before the
        // close, and openDraft's null checks depend on the field being cleared here.
        draft.getDataSource().removeListener(this);
        draft.close();
        draft = null;

        DataAccess access = DataAccess.getInstance(getApplicationContext());
        // The draft record is read after closing to find its pre-fill resource, which may name the
        // next pre-fill to open automatically.
        Draft state = access.getDraft(draftId);
        UUID preFillSource;
        if (state.preFillResourceKey != null)
        {
            preFillSource = access.getPreFillToAutoOpen(state.preFillResourceKey);
        }
        else
        {
            preFillSource = null;
        }

        // Start dispatching.
        pendingTasks.execute(SendFormTask.class.getCanonicalName(),
                             new SendFormTask(getApplicationContext()),
                             null, new SendFormParams[] { parameters });
        // With a pre-fill to open, the activity stays open and NextPreFillLoadTask receives the
        // result; otherwise it finishes, and since draft is now null finish does not discard
        // anything.
        if (preFillSource != null)
            pendingTasks.execute(StartDraftWithPreFillTask.class.getCanonicalName(),
                                 new StartDraftWithPreFillTask(getApplicationContext()),
                                 new NextPreFillLoadTask(this),
                                 new LoadFormParams[] { new LoadFormParams(preFillSource, session.getUserKey(), null) });
        else
            finish();
    }

    /**
     * Compares the draft's estimated size with MaxDispatchSizeMB, counted in decimal megabytes,
     * and shows an error when it is over. With the default 15 the limit is 15,000,000 bytes; an
     * estimate of 16,500,000 shows 16.5 against 15 and returns false. The L suffix makes the
     * product long, so a large setting cannot overflow int.
     */
    private boolean checkDispatchSize()
    {
        long estimate = draft.getDraftSize();

        int megabytes = getInt("MaxDispatchSizeMB", 15);
        long maximum = megabytes * 1000000L;
        if (estimate > maximum)
        {
            showError(String.format(getString(R.string.editdraft_dispatchTooLarge), estimate / 1E06, megabytes));
            return false;
        }

        return true;
    }

    /**
     * Looks up the project key by name. An unknown name leaves projectKey null and shows the
     * picker again, so sendForm stays blocked; a known one is stored on the draft record.
     */
    public final void selectProject(String projectName)
    {
        DataAccess access = DataAccess.getInstance(getApplicationContext());
        projectKey = access.getProjectKeyByName(projectName);
        ProjectPickerDialogFragment dialogFragment = new ProjectPickerDialogFragment(this);
        if (projectKey == null)
        {
            dialogFragment.show(this.getFragmentManager(), "select_project_new_draft");
        }
        else
        {
            Draft state = access.getDraft(draftId);
            state.projectKey = projectKey;
            access.updateDraft(state);
        }
    }

    /**
     * Only records raw results; the draft may be closed at this point, so applying them is left to
     * openDraft, which runs from onResume after this method returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CAPTURE_IMAGE)
        {
            // A successful camera capture needs nothing more here: capturePhoto already set the
            // source path the camera wrote to.
            if (resultCode != Activity.RESULT_OK)
            {
                pendingDataFileImport = null;
                return;
            }
            else if (pendingDataFileImport == null)
            {
                Log.e("EditDraftActivity",
                      "There is no pending data file import object after capturing an image.");
                return;
            }
        }
        else if (requestCode == REQUEST_SELECT_IMAGE)
        {
            // The gallery returns a content URI, so the MediaStore DATA column is queried to find
            // the file path to copy. With no matching row the import is dropped.
            if (resultCode == Activity.RESULT_OK)
            {
                // Find the actual path to the selected image and store it in the pending data file import object.
                if (pendingDataFileImport != null)
                {
                    Cursor cursor = null;
                    try
                    {
                        String[] projection = { MediaStore.Images.Media.DATA };
                        cursor = getContentResolver().query(data.getData(), projection, null, null, null);
                        boolean hasFirstRow = cursor.moveToNext();
                        if (hasFirstRow)
                        {
                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            pendingDataFileImport.sourcePath = cursor.getString(index);
                        }
                        else
                        {
                            Log.e("EditDraftActivity",
                                  "Content resolver did not return any rows for the uri [" +
                                  data.getData()
                                      .toString() + "].");
                            pendingDataFileImport = null;
                        }
                    }
                    finally
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }
                else
                {
                    Log.e("EditDraftActivity",
                          "There is no pending data file import object after capturing an image.");
                    return;
                }
            }
            else
                pendingDataFileImport = null;
        }
        else if (requestCode == REQUEST_SELECT_RECIPIENTS)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Stored for openDraft to send; a cancelled picker leaves any earlier value
                // untouched.
                pendingRecipients = (ArrayList)data.getSerializableExtra("com.teldaren.android.SelectRecipientsActivity.selectedRecipients");
            }
        }
        else if (requestCode == REQUEST_CAPTURE_MEDIA)
        {
            // Audio recorder and video capture both come back here, and their content URI is
            // resolved to a file path the same way as a gallery pick.
            if (resultCode == Activity.RESULT_OK)
            {
                // Find the path of the captured media file.
                if (pendingDataFileImport != null)
                {
                    Cursor cursor = null;
                    try
                    {
                        String[] projection = { MediaStore.Images.Media.DATA };
                        cursor = getContentResolver().query(data.getData(), projection, null, null, null);
                        boolean hasFirstRow = cursor.moveToNext();
                        if (hasFirstRow)
                        {
                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            pendingDataFileImport.sourcePath = cursor.getString(index);
                        }
                        else
                        {
                            Log.e("EditDraftActivity",
                                  "Content resolver did not return any rows for the uri [" +
                                  data.getData()
                                      .toString() + "].");
                            pendingDataFileImport = null;
                        }
                    }
                    finally
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }
                else
                {
                    Log.e("EditDraftActivity",
                          "There is no pending data file import object after capturing media.");
                }
            }
            else
            {
                pendingDataFileImport = null;
            }
        }
        else if (requestCode == REQUEST_CAPTURE_INK)
        {
            // Pen options are taken back whatever the result code, so pen changes made in the
            // sketch persist even when the sketch is cancelled.
            PenOptions options = (PenOptions) data.getParcelableExtra("com.teldaren.android.SketchActivity.KEY_PEN_OPTIONS");
            formView.setPenOptions(options);
            sketchCompleted = true;
            if (resultCode == Activity.RESULT_OK)
            {
                if (pendingInkCanvas != null)
                {
                    // The returned stroke bytes wait in the record until openDraft applies them to
                    // the region.
                    pendingInkCanvas.content = data.getByteArrayExtra("com.teldaren.android.SketchActivity.strokes");
                }
                else
                {
                    Log.e("EditDraftActivity",
                          "There is no pending ink canvas object after showing SketchActivity.");
                }
            }
            else
            {
                pendingInkCanvas = null;
            }
        }
        else if (requestCode == REQUEST_PROCESS_PAYMENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A success that carries no result clears the control id as well, so openDraft has
                // nothing to apply.
                pendingPaymentResult = (AppSettings) data.getSerializableExtra("com.teldaren.payments.PaymentLibraryActivity.EXTRA_PAYMENT_RESULT");
                if (pendingPaymentResult == null)
                {
                    Log.e("EditDraftActivity", "Data from PROCESS_PAYMENT does not contain a result");
                    pendingPaymentControlId = null;
                }
            }
            else
            {
                pendingPaymentResult = null;
                pendingPaymentControlId = null;
            }
        }
        else if (requestCode == IntentIntegrator.REQUEST_CODE)
        {
            // scan for barcode
            if (pendingBarcodeScan != null)
            {
                // An empty or missing scan drops the pending scan, so openDraft leaves the field
                // unchanged.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null)
                {
                    String resultContents = result.getContents();
                    if (resultContents != null && resultContents.length() > 0)
                    {
                        pendingBarcodeScan.value = result.getContents();
                    }
                    else
                    {
                        pendingBarcodeScan = null;
                    }
                }
            }
            else
            {
                Log.e("EditDraftActivity", "There is no barcode scan object after scanning.");
            }
        }
    }

    /**
     * Launches an external sound recorder and returns false when no app handles the intent, which
     * lets recordAudio fall back to the in-app recorder. The size limit comes from
     * MediaCaptureMaxFileSizeBytes (default 5,000,000) and is omitted when the setting is zero or
     * negative.
     */
    private boolean startSoundRecording(String recipient)
    {
        pendingDataFileImport = new SerializedFormRecord();
        pendingDataFileImport.regionName = recipient;
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        long maxFileSize = getInt("MediaCaptureMaxFileSizeBytes", 5000000);
        if (maxFileSize > 0)
        {
            intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, maxFileSize);
        }

        try
        {
            this.startActivityForResult(intent, REQUEST_CAPTURE_MEDIA);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            // The import record is dropped so a later activity result cannot apply it.
            pendingDataFileImport = null;
            Log.e("EditDraftActivity", "Could not start audio capture", e);
            return false;
        }
    }

    /**
     * Records the target region and a new random .3gp name, then shows the in-app recording dialog
     * writing to that file in the draft's data folder, with the same size limit as the external
     * recorder. onDone commits the file when recording ends.
     */
    private void startAudioCapture(String regionId)
    {
        try
        {
            pendingMediaCapture = new MediaCaptureTracker();
            pendingMediaCapture.regionId = regionId;

            pendingMediaCapture.fileName = UUID.randomUUID()
                                               .toString() + ".3gp";
            File destination = new File(draft.getDataFolder(), pendingMediaCapture.fileName);
            MediaDialogFragment.newInstance(destination.getAbsolutePath(),
                                            getInt("MediaCaptureMaxFileSizeBytes", 5000000))
                               .show(this.getFragmentManager(), "capture_audio");
        }
        catch (Exception exception)
        {
            Log.e("EditDraftActivity", "Could not start audio capture", exception);
            showError(exception.getMessage());
        }
    }

    /**
     * Points the region at a newly stored data file and removes its previous file, then checks the
     * draft against the dispatch size limit.
     */
    private void commitRegionCapture(String regionId, String dataFile)
    {
        Region2 region = draft.getDataSource()
                              .getFieldByName(regionId);

        // Only delete the original content of the region after it has been replaced.
        File original = null;
        // Only a complete region has an old file; its path is taken before the new name replaces
        // it, and the file is deleted only after the swap.
        if (region.isComplete())
            original = new File(draft.getDataFolder(), region.getDataFile());

        region.setDataFile(dataFile);

        if (region instanceof ImageRegion)
        {
            // An image region's ink overlay is cleared because it was drawn over the previous
            // image.
            region.setMobileInkData(null, 0, 0, 0.0);
        }

        if (original != null)
        {
            original.delete();
        }

        checkDispatchSize();
    }

    /**
     * Builds the legacy managed dialogs. SCRIPT_DIALOG picks its buttons from the
     * scriptDialogButtons argument: 1 gives OK and Cancel, 3 gives Yes, No and Cancel, 4 gives Yes
     * and No, and any other value gives OK alone. Cases 4 and the default return early, so they
     * are not cancelable and get no neutral Cancel button; cases 1 and 3 fall through to add one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id)
        {
        case IMAGE_VIEW_DIALOG:
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.viewimagedlg);
            dialog.setTitle(R.string.viewimagedlg_title);
            ImageView view = (ImageView) dialog.findViewById(R.id.viewimagedlg_imageview);
            view.setImageURI((Uri) args.getParcelable("com.teldaren.android.EditDraftActivity.uri"));
            break;
        case SCRIPT_DIALOG:
            // The script chooses which set of buttons the dialog shows.
            builder = new AlertDialog.Builder(this).setMessage(args.getString("com.teldaren.android.EditDraftActivity.scriptDialogMessage"));

            DialogInterface.OnClickListener cancelListener;
            switch (args.getInt("com.teldaren.android.EditDraftActivity.scriptDialogButtons"))
            {
            case 1:
                // OK / Cancel
                builder.setCancelable(true);
                builder.setOnCancelListener(new EditDraftCancelListener(this));
                builder.setPositiveButton(R.string.dialog_ok, new EditDraftPenListener(this));
                cancelListener = new EditDraftActionListener3(this);
                break;
            case 3:
                // Yes / No / Cancel
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogCancelListener(this));
                builder.setPositiveButton(R.string.dialog_yes, new EditDraftActionListener(this));
                builder.setNegativeButton(R.string.dialog_no, new EditDraftActionListener2(this));
                cancelListener = new DialogOption2ClickListener(this);
                break;
            case 4:
                // Yes / No
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_yes, new DialogOption6ClickListener(this));
                builder.setNegativeButton(R.string.dialog_no, new DialogOption7ClickListener(this));
                return builder.create();
            default:
                // OK
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_ok, new EditDraftOkListener(this));
                return builder.create();
            }
            // Only cases 1 and 3 reach this line, each having set its own cancel listener.
            builder.setNeutralButton(R.string.common_cancel, cancelListener);
            dialog = builder.create();
            break;
        case SAVE_DATA_DIALOG:
            builder = new AlertDialog.Builder(this).setMessage(R.string.editdraft_confirmNewDraft)
                                                   .setPositiveButton(R.string.dialog_yes,
                                                                      new EditDraftSaveListener(this))
                                                   .setNegativeButton(R.string.dialog_no,
                                                                      new EditDraftExitListener(this));
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    /**
     * When a pre-fill start task is still running, its listener is reattached and nothing else is
     * opened. Otherwise a draft kept in memory is reattached and reopened, and draft settings are
     * loaded. LoadDraftSettingsTask receives the draft id only when no draft is in memory, and
     * null when one is already open.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!pendingTasks.reattach(StartDraftWithPreFillTask.class.getCanonicalName(),
                                            new NextPreFillLoadTask(this)))
        {
            boolean draftMissing = (draft == null);
            if (!draftMissing)
            {
                draft.attach(scriptHost);
                openDraft(draft);
            }

            ApplyDraftSettingsTask task = new ApplyDraftSettingsTask(this);
            if (!pendingTasks.reattach(LoadDraftSettingsTask.class.getCanonicalName(), task))
            {
                this.pendingTasks.execute(LoadDraftSettingsTask.class.getCanonicalName(), new LoadDraftSettingsTask(getApplicationContext()),
                                          task, new UUID[] { draftMissing ? draftId : null });
            }
        }
        // A web service call started earlier gets its listener back whatever path was taken above.
        pendingTasks.reattach("com.teldaren.android.EditDraftActivity.CALL_WEB_SERVICE_TASK", new WebServiceCallTask(this));
        mediaCaptureHandler.start();
        resultReceiver.register(session);
        paused = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Hands the open draft and script dialog continuation to the next instance, which reads
        // them by the same keys in onCreate, so a configuration change avoids reloading the draft.
        HashMap<String, Object> model = new HashMap<>();
        model.put("com.teldaren.android.EditDraftActivity.KEY_DRAFT", draft);
        model.put("com.teldaren.android.EditDraftActivity.KEY_SCRIPT_DIALOG_CONTINUATION", scriptDialogContinuation);
        return model;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Update the page index so that the correct index persists to the next session.
        if (draft != null && !paused)
            pageIndex = formView.getCurrentPageIndex();
        super.onSaveInstanceState(outState);
        // Each key written here is read back under the same name in onCreate; renaming one side
        // loses that value on restart.
        pendingTasks.saveState(outState);
        session.writeToBundle(outState);
        outState.putSerializable("draftId", draftId);
        outState.putInt("pageIndex", pageIndex);
        outState.putSerializable("pendingDataFileImport", pendingDataFileImport);
        outState.putSerializable("pendingDataFileExport", pendingDataFileExport);
        outState.putSerializable("pendingInkCanvas", pendingInkCanvas);
        outState.putSerializable("pendingBarcodeScan", pendingBarcodeScan);
        outState.putParcelable("pendingMediaCapture", pendingMediaCapture);
        outState.putBoolean("com.teldaren.android.EditDraftActivity.KEY_DRAFT_IS_NEW", draftIsNew);
        outState.putParcelable("com.teldaren.android.EditDraftActivity.KEY_PEN_OPTIONS", formView.getPenOptions());
        // The Integer is written only when set, because putInt cannot store null; onCreate checks
        // containsKey for the same reason.
        if (pendingPaymentControlId != null)
            outState.putInt("com.teldaren.android.EditDraftActivity.KEY_PENDING_PAYMENT_CONTROL_ID", pendingPaymentControlId);
        outState.putSerializable("com.teldaren.android.EditDraftActivity.KEY_USER", user);
        if (pendingSendForm != null)
            outState.putSerializable("com.teldaren.android.EditDraftActivity.PENDING_SEND_FORM", pendingSendForm);

        if (sentFormSearchResults != null)
            outState.putParcelableArray("com.teldaren.android.EditDraftActivity.KEY_SENT_FORM_SEARCH_RESULTS", sentFormSearchResults);

        if (sentFormSearchCallback != null)
            outState.putString("com.teldaren.android.EditDraftActivity.KEY_SENT_FORM_SEARCH_CALLBACK", sentFormSearchCallback);

        if (claimWorkflowCallback != null)
            outState.putString("com.teldaren.android.EditDraftActivity.KEY_CLAIM_WORKFLOW_CALLBACK", claimWorkflowCallback);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;

        pendingTasks.cancelAll();
        // Save the page that is being edited in this activity.
        if (draft != null)
        {
            draft.getDataSource().removeListener(this);
            if (formLogicListener != null)
            {
                draft.removePending(formLogicListener);
                formLogicListener = null;
            }

            pageIndex = formView.getCurrentPageIndex();
            formView.setFormContext((FileStore) null);

            try
            {
                draft.saveIfDirty();
            }
            catch (IOException exception)
            {
                throw new RuntimeException(exception);
            }
            catch (DataException exception)
            {
                throw new RuntimeException(exception);
            }
            draft.close();
        }
        mediaCaptureHandler.stop();
        resultReceiver.unregister();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
        switch (id)
        {
        case IMAGE_VIEW_DIALOG:
            ImageView view = (ImageView) dialog.findViewById(R.id.viewimagedlg_imageview);
            view.setImageURI((Uri) args.getParcelable("com.teldaren.android.EditDraftActivity.uri"));
            break;
        }
        // The image dialog is created once and reused, so the URI from each request is set again
        // here before showing.
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.editdraft, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The item is both hidden and disabled unless synchronization is available for this draft.
        MenuItem synchronize = menu.findItem(R.id.editdraft_menuSynchronize);
        synchronize.setEnabled(synchronizeAvailable);
        synchronize.setVisible(synchronizeAvailable);
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.editdraft_menuDelete:
                // Delete only runs after the user confirms; No dismisses the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.draftlist_confirmDelete)
                                             .setPositiveButton(R.string.dialog_yes,
                                                                new EditDraftExitAltListener(this))
                                             .setNegativeButton(R.string.dialog_no, null)
                                             .show();
                return true;
            case R.id.editdraft_menuSend:
                sendForm();
                return true;
            case R.id.editdraft_menuSynchronize:
                // The draft is saved before synchronizing so the service syncs the latest edits; a
                // save failure is shown and the sync is not started.
                SyncProgressDialogFragment progressDialog = SyncProgressDialogFragment.newInstance();
                progressDialog.show(getFragmentManager(), "synchronize_draft");
                try
                {
                    draft.saveIfDirty();
                }
                catch (Exception exception)
                {
                    showError(exception.toString());
                    return true;
                }

                // The receiver is built on a Handler for the current thread and updates the
                // progress dialog as the service reports.
                SynchronizeDraftResultReceiver receiver = new SynchronizeDraftResultReceiver(new Handler(),
                                                                                             progressDialog);
                SynchronizeDraftService.startSpecificSync(this, draftId, receiver);
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The save prompt appears only when enabled, a draft is open, it is new, and it holds
        // something, either unsaved edits or an earlier save; otherwise back finishes directly.
        if (confirmBackPressed && draft != null && draftIsNew && (draft.isDirty() || draft.isSaved()))
        {
            showDialog(SAVE_DATA_DIALOG);
        }
        else
            this.finish();
    }

    @Override
    public void finish()
    {
        // A new draft that was never edited nor saved is deleted on the way out. For example,
        // opening a new form and leaving at once gives isDirty false and isSaved false, so the
        // draft is discarded.
        if (draft != null && draftIsNew && !draft.isDirty() && !draft.isSaved())
            discardDraft();
        super.finish();
    }

    /**
     * Closes the draft and deletes its record through DeleteDraftTask; draft is null afterwards,
     * so finish does not discard it a second time.
     */
    final void discardDraft()
    {
        draft.getDataSource().removeListener(this);
        draft.close();
        draft = null;
        DeleteDraftTask task = new DeleteDraftTask(getApplicationContext());
        task.execute(new UUID[] { draftId });
    }

    /**
     * Closes the draft like onPause does but without saving, and clears the reference so onResume
     * will not reopen it.
     */
    final void releaseDraft()
    {
        draft.getDataSource().removeListener(this);
        pageIndex = formView.getCurrentPageIndex();
        formView.setFormContext((FileStore) null);
        draft.close();
        draft = null;
    }

    /**
     * Checks, in order, that a project is chosen, that the dispatch is within the size limit, and
     * that validation passes, then saves and gathers recipients according to the template's
     * optional recipient rule. NEVER and WHEN_NO_MANDATORY first query the available recipients
     * and leave the next step to MandatoryCheckTask; ALWAYS, and any value not handled, open the
     * picker.
     */
    final void sendForm()
    {
        // Validate the current dispatch.
        RegionList failures = new RegionList();
        if (projectKey == null)
        {
            Log.w("EditDraftActivity", "EditDraftActivity.sendForm() called before _projectKey is set. Not sending form.");
            return;
        }

        // Refuse to send a dispatch that is too large.
        if (!checkDispatchSize())
            return;

        // validate fills failures and returns false when any region fails; the failures are then
        // listed instead of sending.
        if (draft.getDataSource().validate(failures))
        {
            try
            {
                draft.saveIfDirty();
            }
            catch (IOException exception)
            {
                throw new RuntimeException(exception);
            }
            catch (DataException exception)
            {
                throw new RuntimeException(exception);
            }

            switch (draft.getDataSource().getOptionalRecipientRule())
            {
            case NEVER:
            case WHEN_NO_MANDATORY:
                GetAvailableRecipientsTask task = new GetAvailableRecipientsTask(this);
                RecipientQuery query = new RecipientQuery();
                query.formId = draft.getDataSource().getFormTemplateId();
                query.form = session;
                query.pageId = projectKey;

                // Run under the class name key so openDraft can reattach MandatoryCheckTask after
                // a restart.
                pendingTasks.execute(GetAvailableRecipientsTask.class.getCanonicalName(),
                                     task,
                                     new MandatoryCheckTask(this),
                                     new RecipientQuery[] { query });
                break;
            case ALWAYS:
                selectRecipients();
                break;
            default:
                Log.e("EditDraftActivity", "Unhandled value for OptionalRecipientRule of " + draft.getDataSource().getOptionalRecipientRule());
                selectRecipients();
            }
        }
        else
        {
            showValidationErrors(failures, R.string.editdraft_validationErrors);
        }
    }

    /**
     * Copies a region's data file into the app's external movies directory as "dataexport." plus
     * the data file name, and records the export so a restart can clean up. MediaExportTask
     * receives the finished copy.
     */
    private void exportRegionData(String regionId)
    {
        Region2 region = draft.getDataSource()
                              .getFieldByName(regionId);

        File source = new File(draft.getDataFolder(), region.getDataFile());

        // Export the data file into the app's movies directory.
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // External storage can be unavailable, in which case getExternalFilesDir returns null and
        // the export stops with an error.
        if (externalFilesDir == null) {
            Log.i("EditDraftActivity",
                    "Exiting startMediaPlaybackForRegion because getExternalFilesDir returned null");
            showError(getString(R.string.getExternalFilesDirReturnedNull));
            return;
        }
        File target = new File(externalFilesDir,
                "dataexport." + region.getDataFile());
        // Removes a copy left by an earlier export of the same file.
        target.delete();

        // Create an empty file.
        try {
            OutputStream output = openFileOutput(target.getName(), Activity.MODE_PRIVATE);
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Save the name and path of the pending data file export in case the activity is restarted.
        pendingDataFileExport = new SerializedKeyValuePair();
        pendingDataFileExport.key = regionId;
        pendingDataFileExport.value = target.getAbsolutePath();

        FileCopyRequest request = new FileCopyRequest();
        request.source = source;
        request.destination = target;
        this.pendingTasks.execute(EXPORT_REGION_DATA_FILE_TASK_NAME,
                          new FileCopyTask(),
                      new MediaExportTask(this), new FileCopyRequest[] { request });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Values are set in layers: defaults first, then the retained draft from a configuration
        // change, then the intent's draft id, then everything in the saved bundle, which wins over
        // the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editdraft);
        this.setTitle(getString(R.string.editdraft_label,
                                getString(R.string.app_name)));
        settings = new CachedSettings(getApplicationContext());

        formView = (PenRegion) findViewById(R.id.editdraft_formview);
        formView.setPenSettings(this);
        // Placeholder until the intent or saved bundle provides the draft id.
        draftId = new UUID(0, 0);
        pageIndex = -1;

        // Load stuff from a previous instance of this activity, if available
        @SuppressWarnings("unchecked")
        HashMap<String, Object> model =
                (HashMap<String, Object>) getLastNonConfigurationInstance();
        if (model != null)
        {
            draft = (FormDraft) model.get("com.teldaren.android.EditDraftActivity.KEY_DRAFT");
            scriptDialogContinuation = model.get("com.teldaren.android.EditDraftActivity.KEY_SCRIPT_DIALOG_CONTINUATION");
        }

        if (this.getIntent().hasExtra("draftId"))
        {
            draftId = (UUID) this.getIntent().getSerializableExtra("draftId");
        }

        if (savedInstanceState != null)
        {
            pendingTasks = ManagedTaskTracker.fromBundle(savedInstanceState);
            session = UserSession.fromBundle(savedInstanceState);
            if (savedInstanceState.containsKey("pageIndex"))
                pageIndex = savedInstanceState.getInt("pageIndex");
            if (savedInstanceState.containsKey("draftId"))
                draftId = (UUID) savedInstanceState.getSerializable("draftId");
            if (savedInstanceState.containsKey("pendingDataFileImport"))
                pendingDataFileImport = (SerializedFormRecord) savedInstanceState.getSerializable("pendingDataFileImport");
            if (savedInstanceState.containsKey("pendingDataFileExport"))
                pendingDataFileExport = (SerializedKeyValuePair) savedInstanceState.getSerializable("pendingDataFileExport");
            if (savedInstanceState.containsKey("pendingInkCanvas"))
                pendingInkCanvas = (SerializedFileData) savedInstanceState.getSerializable("pendingInkCanvas");
            if (savedInstanceState.containsKey("pendingBarcodeScan"))
                pendingBarcodeScan = (SerializedValuePair) savedInstanceState.getSerializable("pendingBarcodeScan");
            if (savedInstanceState.containsKey("pendingMediaCapture"))
                pendingMediaCapture = (MediaCaptureTracker) savedInstanceState.getParcelable("pendingMediaCapture");

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.KEY_DRAFT_IS_NEW"))
                draftIsNew = savedInstanceState.getBoolean("com.teldaren.android.EditDraftActivity.KEY_DRAFT_IS_NEW");

            // Pen options are pushed back into the view on every restore, and sketchCompleted is
            // set as after a sketch returns.
            PenOptions options = (PenOptions) savedInstanceState.getParcelable("com.teldaren.android.EditDraftActivity.KEY_PEN_OPTIONS");
            formView.setPenOptions(options);
            sketchCompleted = true;

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.KEY_PENDING_PAYMENT_CONTROL_ID"))
                pendingPaymentControlId = savedInstanceState.getInt("com.teldaren.android.EditDraftActivity.KEY_PENDING_PAYMENT_CONTROL_ID");

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.KEY_USER"))
                user = (User) savedInstanceState.getSerializable("com.teldaren.android.EditDraftActivity.KEY_USER");

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.PENDING_SEND_FORM"))
                pendingSendForm = (SerializedItemList) savedInstanceState.getSerializable("com.teldaren.android.EditDraftActivity.PENDING_SEND_FORM");

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.KEY_SENT_FORM_SEARCH_RESULTS"))
                sentFormSearchResults = (ScriptShowSentFormFragment.SentFormInfo[]) savedInstanceState.getParcelableArray("com.teldaren.android.EditDraftActivity.KEY_SENT_FORM_SEARCH_RESULTS");

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.KEY_SENT_FORM_SEARCH_CALLBACK"))
                sentFormSearchCallback = savedInstanceState.getString("com.teldaren.android.EditDraftActivity.KEY_SENT_FORM_SEARCH_CALLBACK");

            if (savedInstanceState.containsKey("com.teldaren.android.EditDraftActivity.KEY_CLAIM_WORKFLOW_CALLBACK"))
                claimWorkflowCallback = savedInstanceState.getString("com.teldaren.android.EditDraftActivity.KEY_CLAIM_WORKFLOW_CALLBACK");
        }
        else
        {
            // A fresh start has no tasks in flight and takes its session from the launching
            // intent.
            pendingTasks = new ManagedTaskTracker();
            session = UserSession.fromIntent(getIntent());
        }
    }

    @Override
    public void recordAudio(String name)
    {
        // AudioCaptureDefaultInternal selects the in-app recorder; otherwise the external recorder
        // is tried first and the in-app one is used only when no recorder app exists.
        if (getBoolean("AudioCaptureDefaultInternal"))
        {
            startAudioCapture(name);
        }
        else
        {
            // Fall back to the built-in recorder when no recorder app is available.
            if (!startSoundRecording(name))
            {
                startAudioCapture(name);
            }
        }
    }

    /**
     * Exports the region's data file.
     */
    @Override
    public void playAudio(String name)
    {
        // Playback exports the file rather than playing it here; playVideo does the same.
        exportRegionData(name);
    }

    @Override
    public void scanBarcode(String name)
    {
        // The target region is recorded before the scanner starts, because the result comes back
        // in onActivityResult under IntentIntegrator.REQUEST_CODE.
        pendingBarcodeScan = new SerializedValuePair();
        pendingBarcodeScan.label = name;
        IntentIntegrator scan = new IntentIntegrator(this);
        scan.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Prepares a temporary .jpg in the external pictures directory, records an import for it with
     * deleteSource set and the current recompress quality, and asks the camera to write to that
     * file. On success openDraft copies or recompresses it into the draft and deletes the
     * temporary file.
     */
    @Override
    public void capturePhoto(String name)
    {
        // Create a temp file to store the captured image.
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalFilesDir == null)
        {
            Log.i("EditDraftActivity",
                  "Exiting startImageCaptureForRegion because getExternalFilesDir returned null");
            showError(getString(R.string.getExternalFilesDirReturnedNull));
            return;
        }

        File temp = new File(externalFilesDir, UUID.randomUUID()
                                                   .toString() + ".jpg");

        // Deletion is also requested at normal VM exit, in case the import never runs.
        temp.deleteOnExit();

        // Set up pendingDataFileImport to import the file after it is captured.
        pendingDataFileImport = new SerializedFormRecord();
        pendingDataFileImport.regionName = name;
        pendingDataFileImport.sourcePath = temp.getPath();
        pendingDataFileImport.recompressQuality = recompressQuality;
        pendingDataFileImport.deleteSource = true;

        // Create an empty file
        try
        {
            OutputStream target = this.openFileOutput(temp.getName(), Context.MODE_PRIVATE);
            target.close();
        }
        catch (Exception exception)
        {
            Log.e("EditDraftActivity", "Could not create temp image file", exception);
            showError(exception.getMessage());
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this URI instead of returning image data, which is why
        // onActivityResult needs no path lookup for this request.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));

        try
        {
            this.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        }
        catch (ActivityNotFoundException e)
        {
            // The record is dropped so no import runs for a capture that never started.
            pendingDataFileImport = null;
            Log.e("EditDraftActivity", "Could not start image capture", e);
            String message = getResources().getString(R.string.editdraft_noCameraApp);
            showError(message);
        }
    }

    @Override
    public void openSketch(String name)
    {
        // Sends the region's current ink, the pen and eraser sizes and the current pen options to
        // the sketch activity. With FullScreenCanvasMode set to MatchRegionShape the canvas is
        // sized from the region and overwrite is set, so openDraft stores the strokes without
        // rescaling them.
        Region2 region = draft.getDataSource()
                              .getFieldByName(name);

        pendingInkCanvas = new SerializedFileData();
        pendingInkCanvas.fileName = name;

        Intent sketch = new Intent(this, SketchActivity.class);

        // Send a copy of the ink strokes into the sketch activity.
        sketch.putExtra("com.teldaren.android.SketchActivity.strokes", region.getMobileInkData());

        // Get the pen and erase sizes from the settings.
        sketch.putExtra("com.teldaren.android.SketchActivity.penSizes",
                        this.getIntArray("PenSizes", PenOptions.DEFAULT_PEN_SIZES));
        sketch.putExtra("com.teldaren.android.SketchActivity.eraserSizes",
                        this.getIntArray("EraserSizes", PenOptions.DEFAULT_ERASER_SIZES));

        // save the current PenOptions when the sketch is opened
        sketch.putExtra("com.teldaren.android.SketchActivity.KEY_PEN_OPTIONS", formView.getPenOptions());

        // Check for the FullScreenCanvasMode setting
        String fullScreenMode = settings.getString("FullScreenCanvasMode");

        // Match the sketch canvas to the size of the ink canvas region.
        if ("MatchRegionShape".equalsIgnoreCase(fullScreenMode))
        {
            pendingInkCanvas.overwrite = true;
            FormRegion parent = draft.getConfig()
                                     .getControl(region);
            Rectangle2 bounds = parent.getRectangle();
            // For example, a region 96 wide gives 2540; the float result is truncated to a long.
            long width = (long) (bounds.width * 2540.0F / 96.0F);
            sketch.putExtra("com.teldaren.android.SketchActivity.canvasWidth", width);
            long height = (long) (2540.0F * bounds.height / 96.0F);
            sketch.putExtra("com.teldaren.android.SketchActivity.canvasHeight", height);
        }

        startActivityForResult(sketch, REQUEST_CAPTURE_INK);
    }

    @Override
    public void pickImage(String name)
    {
        // No source path yet: it is filled from the picker result. deleteSource is false so the
        // gallery original is kept, and no recompress quality is set, so the import is a plain
        // copy.
        pendingDataFileImport = new SerializedFormRecord();
        pendingDataFileImport.regionName = name;
        pendingDataFileImport.deleteSource = false;

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try
        {
            this.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
        }
        catch (ActivityNotFoundException e)
        {
            pendingDataFileImport = null;
            Log.e("EditDraftActivity", "Could not start image select", e);
            String message = getResources().getString(R.string.editdraft_noGalleryApp);
            showError(message);
        }
    }

    @Override
    public void recordVideo(String name)
    {
        // Limits are read from DataAccess rather than the cached settings, with defaults of
        // 5,000,000 bytes and 30 seconds; a zero or negative setting omits that limit.
        pendingDataFileImport = new SerializedFormRecord();
        pendingDataFileImport.regionName = name;

        DataAccess access = DataAccess.getInstance(this);
        Integer maxFileSizeSetting = access.getIntegerSettingValue("MediaCaptureMaxFileSizeBytes");
        long maxFileSize;
        if (maxFileSizeSetting != null)
            maxFileSize = maxFileSizeSetting.intValue();
        else
            maxFileSize = 5000000L;

        Integer maxLengthSetting = access.getIntegerSettingValue("MediaCaptureMaxRecordLengthSeconds");
        int maxLength;
        if (maxLengthSetting != null)
            maxLength = maxLengthSetting;
        else
            maxLength = 30;

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (maxFileSize > 0)
        {
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxFileSize);
        }
        if (maxLength > 0)
        {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxLength);
        }
        // 0 requests the low video quality setting.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        try
        {
            this.startActivityForResult(intent, REQUEST_CAPTURE_MEDIA);
        }
        catch (ActivityNotFoundException e)
        {
            pendingDataFileImport = null;
            Log.e("EditDraftActivity", "Could not start video capture", e);
            showError(getResources().getString(R.string.editdraft_noVideoApp));
        }
    }

    @Override
    public void playVideo(String name)
    {
        exportRegionData(name);
    }

    /**
     * Returns a named setting, or the default when the setting is not set.
     *
     * @param name The name of the setting.
     */
    @Override
    public int getInt(String name, int defaultValue)
    {
        // Falls back to the default only when the cached settings have no value for the name.
        Integer value = settings.getInteger(name);
        if (value != null)
            return value;

        return defaultValue;
    }

    /**
     * Returns a named setting, or false when the setting is not set.
     *
     * @param name The name of the setting.
     */
    @Override
    public boolean getBoolean(String name)
    {
        // A missing setting reads as false.
        Boolean value = settings.getBoolean(name);
        if (value != null)
            return value;
        return false;
    }

    /**
     * Returns a named setting, or the default when the setting is not set.
     *
     * @param name The name of the setting.
     */
    @Override
    public int[] getIntArray(String name, int[] defaultValue)
    {
        // A missing array falls back to the given default, such as PenOptions.DEFAULT_PEN_SIZES in
        // openSketch.
        int[] value = settings.getIntArray(name);
        if (value != null)
            return value;

        return defaultValue;
    }

    @Override
    public void onDone()
    {
        // Commits the in-app recording to its region once recording ends; without a pending
        // capture the call is only logged.
        if (pendingMediaCapture == null)
        {
            Log.e("EditDraftActivity", "_pendingMediaCapture is null in mediaCaptureComplete()");
            return;
        }
        commitRegionCapture(pendingMediaCapture.regionId,
                            pendingMediaCapture.fileName);
        pendingMediaCapture = null;
    }

}
