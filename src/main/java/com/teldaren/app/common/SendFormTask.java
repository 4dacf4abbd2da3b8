/*
 * Packages a draft into an encrypted envelope, stores it as a resource waiting for upload, and
 * then retires the draft. sendForm exports the draft and wraps fresh AES keys for metadata and
 * cargo with the global and company public keys. It writes recipient and routing metadata, zips
 * the envelope into the resource file and reopens it to verify, trying at most twice. Only after
 * verification does it insert the resource, content, form-data, store and upload records, delete
 * the draft and its pre-fill resource, start UploadService and broadcast the changes.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.RegionAction;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class SendFormTask extends ListenableAsyncTask {

    private Context context;

    public SendFormTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendForm((SendFormParams[])params);
    }

    /**
     * Only params[0] is read; every failure is caught and returned in the result rather than
     * thrown.
     */
    private SendFormResult sendForm(SendFormParams... params) {
        SendFormResult result = new SendFormResult();

        try {
            DataAccess dataAccess = DataAccess.getInstance(this.context);
            String subject = null;
            Draft item = dataAccess.getDraft(params[0].draftId);
            // Pre-fill attributes are read only when the draft has a pre-fill key; their
            // returnDocumentName later fixes the document name and version.
            PreFillAttributes prefill = item.preFillResourceKey != null ? dataAccess.getPreFillAttributes(item.preFillResourceKey) : null;
            UUID projectKey = item.projectKey;
            String returnDocumentName = null;
            if (prefill != null) {
                returnDocumentName = prefill.returnDocumentName;
            }
            boolean success = false;
            Device settings = dataAccess.getDevice();
            // One package key serves every attempt, so a retry overwrites the same resource file.
            UUID packageKey = UUID.randomUUID();

            // Declared outside the loop so the keys from the last, verified attempt are the ones
            // stored in ResourceStore.
            byte metadataKey[] = null, cargoKey[] = null;
            // A retry happens only when verification returns false; an exception from any step
            // leaves the loop for the generic catch with no second attempt.
            for (int attempts = 0; !success && attempts < 2; ++attempts) {
                File tempDir = new File(FileUtils.getTempDir(this.context), UUID.randomUUID().toString());
                File cargoDir = new File(tempDir, "Cargo");
                // Each attempt works in its own randomly named temp directory with a Cargo
                // subfolder that becomes the envelope cargo.
                cargoDir.mkdirs();

                //Save the draft to the file system
                subject = FileUtils.sanitizeFileName(params[0].fileName);
                // subject is the sanitized file name used for file and document names, while
                // params[0].subject is the display text used for cargoName, friendlyName and the
                // failure notice.
                String formFileName =  subject + ".eform";
                File formFile = new File(cargoDir, formFileName);
                // The last argument is true when the template was not altered.
                FormDraft.exportDraft(this.context, formFile, item, !params[0].templateAltered);

                //Create the envelope
                Envelope envelope = new Envelope(tempDir);
                envelope.version = "4.0.0";

                //Build the envelope - first metadata
                CryptoKey publicKey = dataAccess.getGlobalCryptoKey();
                metadataKey = CryptoUtil.generateAesKey();
                // The metadata key is wrapped with the global public key and the cargo key below
                // with the company key; both are generated afresh on each attempt.
                envelope.metadataInfo = CryptoUtil.createEnvelope(publicKey, metadataKey);

                //Now the cargo details
                publicKey = dataAccess.getCompanyCryptoKey();
                cargoKey = CryptoUtil.generateAesKey();
                envelope.cargoInfo = CryptoUtil.createEnvelope(publicKey, cargoKey);

                //Create resource metadata
                ResourceDetails details = new ResourceDetails();
                details.fromId = params[0].session.getUserKey();
                details.tabletId = settings.deviceKey;
                details.cargoName = params[0].subject;
                details.cargoId = packageKey;
                details.cargoContentType = CargoType.FormDraft;
                details.companyId = dataAccess.getCompany().companyId;
                details.projectKey = projectKey;
                if(returnDocumentName != null) {
                    details.cargoDocumentName = returnDocumentName;
                }
                details.templateId = params[0].formTemplateId;
                details.dataId = params[0].formDataId;
                details.preFillResourceId = (item.preFillResourceKey != null) ? item.preFillResourceKey : null;
                // resendMode keeps its default when the mode is NONE.
                if(params[0].resendMode != RegionAction.NONE) {
                    details.resendMode = params[0].resendMode.getValue();
                }
                details.resendOfFormDataId = params[0].resendOfFormDataId;
                details.smartFillResourceId = (item.smartFillResourceKey != null) ? item.smartFillResourceKey : null;
                // Recipients: kind 1 is a recipient GUID, kinds 2 and 3 are e-mail addresses
                Recipient2[] attachments = new Recipient2[params[0].recipients.size()];
                for (int j = 0; j < attachments.length; j++) {
                    ContactKey c = (ContactKey) params[0].recipients.get(j);
                    switch (c.getKind()) {
                        case 1:
                            attachments[j] = new Recipient2(
                                    envelope,
                                    RecipientType.RecipientGuid,
                                    c.getUuid().toString());
                            break;
                        case 2:
                        case 3:
                            attachments[j] = new Recipient2(
                                    envelope,
                                    RecipientType.EmailAddress,
                                    c.getText());
                            break;
                        default:
                            // An unknown kind aborts sending through the generic catch, so no
                            // packaging-failed broadcast is sent.
                            throw new IllegalStateException("Unrecognized recipient id type: " + c.getKind());
                    }
                }
                details.recipients = attachments;
                // A single client route stamped with the current time in epoch milliseconds.
                Route route = new Route(envelope, RouteType.Client, new Date().getTime());
                details.routes = new Route[]{route};

                envelope.saveV4Metadata(details, envelope.metadataInfo, metadataKey);
                envelope.saveV4Cargo(cargoDir, envelope.cargoInfo, cargoKey);

                //Get the zip file information
                File envelopeFile = new File(tempDir, "envelopeForm.zip");
                // The envelope is closed into envelopeForm.zip, which is then copied to the
                // resource file for packageKey.
                envelope.close(envelopeFile);

                // Save in DataAccess
                File userEnvelopeFile = dataAccess.getResourceFile(packageKey);
                FileUtils.copyFile(envelopeFile, userEnvelopeFile);
                // The temp directory is removed only when every step above succeeds.
                FileUtils.deleteRecursively(tempDir);

                // Verify the package
                success = verifyPackage(packageKey, cargoKey);
            }
            if(!success) {
                throw new PackagingFailedException();
            }

            // Next version after an existing document with the same name
            int newVersion = 0;
            // For example, an existing document with this name at sequence 3 makes the new one 4;
            // with no return name or no match the sequence is 0.
            if(returnDocumentName != null) {
                Resource existingDraftNote = dataAccess.getLatestResource(returnDocumentName);
                if(existingDraftNote != null) {
                    newVersion = existingDraftNote.sequence + 1;
                }
            }
            // Save resource note
            Resource resourceNote = new Resource();
            resourceNote.cargoType = "FormDraft";
            // Without a return name, e.g. subject Audit gives Audit.<packageKey>.eform.
            resourceNote.documentName = returnDocumentName == null ? subject + "." + packageKey.toString() + ".eform" : returnDocumentName;
            resourceNote.friendlyName = params[0].subject;
            resourceNote.projectKey = projectKey;
            resourceNote.resourceKey = packageKey;
            resourceNote.sequence = newVersion;
            resourceNote.version = 1;
            dataAccess.insertRecordInstance(resourceNote);

            // Save resource content
            ResourceContent contentNote = new ResourceContent();
            contentNote.name = subject +".eform";
            contentNote.resourceKey = packageKey;
            dataAccess.insertRecordInstance(contentNote);

            // Save resource form data note
            ResourceContentFormData formNote = new ResourceContentFormData();
            formNote.formDataId = params[0].formDataId;
            formNote.formTemplateId = params[0].formTemplateId;
            formNote.name = contentNote.name;
            formNote.resourceKey = packageKey;
            dataAccess.insertRecordInstance(formNote);

            // Save resource store
            ResourceStore resourceStore = new ResourceStore();
            resourceStore.resourceKey = packageKey;
            resourceStore.status = "Available";
            resourceStore.cargoType = "FormDraft";
            resourceStore.documentTimestamp = resourceNote.timestamp;
            resourceStore.metadataSymmetricKey = metadataKey;
            resourceStore.cargoSymmetricKey = cargoKey;
            resourceStore.preFillResourceKey = item.preFillResourceKey;
            // Keeps both symmetric keys from the verified attempt alongside the resource.
            dataAccess.insertRecordInstance(resourceStore);

            // Save upload
            Upload upload = new Upload();
            upload.resourceKey = packageKey;
            upload.status = "Waiting";
            // The upload record is inserted before UploadService is started below.
            dataAccess.insertRecordInstance(upload);

            // Delete original draft & its pre-fill resource
            FormDraft.deleteDraft(this.context, item.draftKey);
            if (item.preFillResourceKey != null) {
                dataAccess.deleteResource(item.preFillResourceKey);
            }

            // Inform service to process uploads
            this.context.startService(new Intent(this.context, UploadService.class));

            // Notify other components of changes
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context);
            manager.sendBroadcast(new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));
            manager.sendBroadcast(new Intent("com.teldaren.android.intent.action.SENT_FORMS_CHANGED"));
            ShortcutBadgeUpdater.updateBadge(this.context);

        } catch (PackagingFailedException e) {
            // Packaging failure leaves the draft in place and tells the user and listeners,
            // passing the draft key and display subject as extras.
            result.error = e;
            ServiceErrorNotifier.create(this.context).showError(String.format("Form %s could not be sent.", params[0].subject));

            Intent receiverIntent = new Intent("com.teldaren.android.intent.action.ACTION_FORM_PACKAGING_FAILED");
            receiverIntent.putExtra("com.teldaren.app.common.SendFormTask.KEY_DRAFT_KEY", params[0].draftId);
            receiverIntent.putExtra("com.teldaren.app.common.SendFormTask.KEY_DRAFT_SUBJECT", params[0].subject);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(receiverIntent);
        } catch (Exception e) {
            Log.e("SendFormTask", "Unhandled exception", e);
            result.error = e;
        }

        return result;
    }

    /**
     * Reopens the stored package with the cargo key and requires a form data id placeholder.
     * IOException, DataException and EnvelopeException count as failure, while other exceptions
     * propagate to the generic catch in sendForm.
     */
    private boolean verifyPackage(UUID packageKey, byte[] cargoKey) {
        try {
            SentForm openForm = SentForm.open(this.context, packageKey, cargoKey);
            Form sentForm = openForm.getDataSource();
            if (sentForm.getFormDataIdPlaceholder() == null) {
                Log.e("SendFormTask", "Sent form package verification failed: formDataId is null");
                return false;
            }
            openForm.release();
        } catch (IOException | DataException | EnvelopeException e) {
            Log.e("SendFormTask", "Sent form package verification failed", e);
            return false;
        }
        return true;
    }
}
