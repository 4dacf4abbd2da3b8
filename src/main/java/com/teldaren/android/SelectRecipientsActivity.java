/*
 * Lets the user choose email recipients for a form and hands the chosen keys back to the activity
 * that started it. onCreate takes its state from the saved bundle after recreation, or from the
 * launch intent on first start. onResume disables the controls and then either reattaches to a
 * running GetAvailableRecipientsTask or starts a new one under the same tag, built from the
 * session, form template id and project key. showRecipients builds the list rows from the loaded
 * recipients, the region keys and any typed addresses. Taps toggle keys in selectedRecipients, and
 * the send action adds the region keys and returns the list through setResult.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.teldaren.app.common.AddressBookContact;
import com.teldaren.app.common.ContactKey;
import com.teldaren.app.common.GetAvailableRecipientsTask;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.RecipientQuery;
import com.teldaren.app.common.UserSession;
import com.teldaren.forms.model.MailClientPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Also receives onContactEdited calls, which add the edited contact to the selection and start a
 * new recipient load.
 */
public class SelectRecipientsActivity extends ListActivity implements ContactEditListener {

    /**
     * Typed addresses, read as strings by showRecipients and kept across recreation under their
     * own bundle key.
     */
    ArrayList addedEmailAddresses;
    /**
     * ContactKey values the user has picked; this list is the result extra returned on send and is
     * also saved in the bundle.
     */
    ArrayList selectedRecipients;
    private UUID formTemplateId;
    private CommonLocalBroadcastReceiver broadcastReceiver;
    private Button sendButton;
    private Button addEmailButton;
    EditText emailInput;
    CheckBox addToAddressBookCheckBox;
    /**
     * Rows in list order; onListItemClick reads a row by its list position, so it must match what
     * the adapter shows.
     */
    List displayItems;
    UserSession launchParams;
    /**
     * When DISALLOWED, the free-typed email controls and the add-email menu item are hidden.
     */
    private MailClientPolicy customEmailRecipientRule;
    /**
     * Tracks background tasks by tag, so a load started before recreation can be reattached
     * instead of restarted.
     */
    private ManagedTaskTracker stateHelper;
    private InactivityTimer lifecycleHelper;
    private UUID projectKey;
    /**
     * Loaded contacts; showRecipients puts them first in displayItems.
     */
    List recipients;

    /**
     * The timer and the receiver are built here because they take the activity; onResume starts
     * them and onPause stops them.
     */
    public SelectRecipientsActivity() {
        super();
        lifecycleHelper = new InactivityTimer(this);
        broadcastReceiver = new CommonLocalBroadcastReceiver(this);
    }

    /**
     * Runs at send time, so the region recipients are returned even though their rows can't be
     * tapped. The intent extra must be present, because the loop reads it without a null check.
     */
    final void addRegionRecipients() {
        List<String> errorRegions = getIntent().getStringArrayListExtra("com.teldaren.android.SelectRecipientsActivity.emailRegionRecipients");
        for (String key : errorRegions) {
            selectedRecipients.add(ContactKey.ofText(key));
        }
    }

    /**
     * Opens the contact editor on a new contact that holds only the email. Request code 0 is the
     * one onActivityResult accepts.
     */
    static void addNewContact(SelectRecipientsActivity activity, String email) {
        AddressBookContact addressbookcontact = new AddressBookContact();
        addressbookcontact.email = email;
        Intent intent = new Intent(activity, EditContactActivity.class);
        // Copies the session into the intent so the editor runs for the same user.
        activity.launchParams.writeToIntent(intent);
        intent.putExtra("com.teldaren.android.EditContactActivity.KEY_CONTACT", addressbookcontact);
        intent.putExtra("com.teldaren.android.EditContactActivity.KEY_IS_NEW", true);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * str prefills the address and flag sets the checkbox's starting state; the menu calls this
     * with "" and false. The positive button gets this dialog's own EditText and CheckBox, and the
     * null negative listener just closes the dialog.
     */
    void showAddEmailDialog(String str, boolean flag) {
        View dialogView = getLayoutInflater().inflate(R.layout.addemaildlg, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.addemaildlg_email);
        CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.addemaildlg_addToAddressBook);
        editText.setText(str);
        checkBox.setChecked(flag);
        (new AlertDialog.Builder(this)).setMessage(R.string.selectrecipients_enterEmailLabel).setView(dialogView).setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new AddRecipientClickListener(this, editText, checkBox)).show();
    }

    /**
     * sendButton is assigned only in the tablet branch of onCreate, so on a phone the guard keeps
     * it from being used while still null.
     */
    final void setControlsEnabled(boolean flag) {
        getListView().setEnabled(flag);
        if (LayoutUtils.isTablet(this)) {
            sendButton.setEnabled(flag);
        }
    }

    // Region recipients are shown as fixed entries, added addresses as selectable ones.
    static void showRecipients(SelectRecipientsActivity activity) {
        // Rows are ordered as loaded recipients, then mandatory region rows, then added addresses.
        // For example, 3 recipients, 1 region key and 2 added addresses give contacts at 0 to 2,
        // the region row at 3 and addresses at 4 and 5.
        activity.displayItems = new ArrayList();
        activity.displayItems.addAll(activity.recipients);
        for (String key : activity.getIntent().getStringArrayListExtra("com.teldaren.android.SelectRecipientsActivity.emailRegionRecipients")) {
            RecipientEntry recipiententry = new RecipientEntry();
            recipiententry.contact = ContactKey.ofText(key);
            recipiententry.email = key;
            // Marking the row mandatory makes onListItemClick ignore taps on it, so it can't be
            // unselected.
            recipiententry.mandatory = true;
            activity.displayItems.add(recipiententry);
        }
        for (String key : (ArrayList<String>) activity.addedEmailAddresses) {
            RecipientEntry recipiententry = new RecipientEntry();
            recipiententry.contact = ContactKey.ofText(key);
            recipiententry.email = key;
            activity.displayItems.add(recipiententry);
        }
        // A new adapter is set on each call, so the list shows the rebuilt displayItems.
        activity.setListAdapter(new RecipientsAdapter(activity));
    }

    @Override
    public final void onContactEdited(int i, AddressBookContact addressbookcontact) {
        // Only RESULT_OK adds the contact. The recipient list is then reloaded so the new entry
        // appears.
        if (i == RESULT_OK) {
            // The key is built from both the contact key and the email, the same way
            // onActivityResult builds it.
            selectedRecipients.add(ContactKey.ofGroupText(addressbookcontact.contactKey, addressbookcontact.email));
            // Clears the inline field so the same address isn't offered again.
            emailInput.setText("");
            LoadContactsTask loadcontactstask = new LoadContactsTask(this);
            RecipientQuery recipientquery = new RecipientQuery();
            recipientquery.form = launchParams;
            recipientquery.formId = formTemplateId;
            recipientquery.pageId = projectKey;
            // Uses the same tag as onResume, so reattaching after recreation finds this reload.
            stateHelper.execute(com.teldaren.app.common.GetAvailableRecipientsTask.class.getCanonicalName(),
                    new GetAvailableRecipientsTask(getApplicationContext()), loadcontactstask, new RecipientQuery[]{recipientquery});
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        // Accepts only request code 0 from addNewContact with RESULT_OK; any other result
        // leaves the selection unchanged.
        if (i == 0 && j == RESULT_OK) {
            AddressBookContact addressbookcontact = (AddressBookContact) intent
                    .getSerializableExtra("com.teldaren.android.EditContactActivity.KEY_CONTACT");
            // The contact comes back from EditContactActivity under the same extra key that
            // addNewContact used to send it.
            selectedRecipients.add(ContactKey.ofGroupText(addressbookcontact.contactKey, addressbookcontact.email));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getString(R.string.selectrecipients_label, new Object[]{getString(R.string.app_name)}));
        // A non-null bundle means recreation. The saved selection and typed addresses then replace
        // the intent values, so the user's choices survive rotation.
        if (bundle != null) {
            stateHelper = ManagedTaskTracker.fromBundle(bundle);
            launchParams = UserSession.fromBundle(bundle);
            formTemplateId = (UUID) bundle.getSerializable("com.teldaren.android.SelectRecipientsActivity.formTemplateId");
            addedEmailAddresses = bundle.getStringArrayList("com.teldaren.android.SelectRecipientsActivity.addedEmailAddresses");
            selectedRecipients = (ArrayList) bundle.getSerializable("com.teldaren.android.SelectRecipientsActivity.selectedRecipients");
            customEmailRecipientRule = (MailClientPolicy) bundle
                    .getSerializable("com.teldaren.android.SelectRecipientsActivity.customEmailRecipientRule");
            projectKey = (UUID) bundle.getSerializable("com.teldaren.android.SelectRecipientsActivity.projectKey");
        } else {
            stateHelper = new ManagedTaskTracker();
            launchParams = com.teldaren.app.common.UserSession.fromIntent(getIntent());
            formTemplateId = (UUID) getIntent().getSerializableExtra("com.teldaren.android.SelectRecipientsActivity.formTemplateId");
            // First launch starts with no typed addresses and no selection.
            addedEmailAddresses = new ArrayList();
            selectedRecipients = new ArrayList();
            customEmailRecipientRule = (MailClientPolicy) getIntent()
                    .getSerializableExtra("com.teldaren.android.SelectRecipientsActivity.customEmailRecipientRule");
            projectKey = (UUID) getIntent().getSerializableExtra("com.teldaren.android.SelectRecipientsActivity.projectKey");
        }
        // Only the tablet layout has inline send and add controls. On a phone the same actions
        // come from the options menu, which onCreateOptionsMenu skips on tablets.
        if (LayoutUtils.isTablet(this)) {
            setContentView(R.layout.selectrecipients);
            findViewById(R.id.selectrecipients_content).setBackgroundDrawable(new LogoDrawable(this));
            sendButton = (Button) findViewById(R.id.selectrecipients_send);
            addEmailButton = (Button) findViewById(R.id.selectrecipients_addEmail);
            emailInput = (EditText) findViewById(R.id.selectrecipients_email);
            addToAddressBookCheckBox = (CheckBox) findViewById(R.id.selectrecipients_addToAddressBook);
            sendButton.setOnClickListener(new DoneClickListener(this));
            addEmailButton.setOnClickListener(new AddButtonClickListener(this));
            // The DISALLOWED policy hides the input, the add button and the label together.
            if (customEmailRecipientRule == MailClientPolicy.DISALLOWED) {
                // GONE, so the hidden views also take no layout space.
                emailInput.setVisibility(View.GONE);
                addEmailButton.setVisibility(View.GONE);
                findViewById(R.id.selectrecipients_addEmailLabel).setVisibility(View.GONE);
            }
        }
        // With item focus off, row taps go to onListItemClick instead of being taken by focusable
        // child views in the row.
        getListView().setItemsCanFocus(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (LayoutUtils.isTablet(this)) {
            return false;
        }
        getMenuInflater().inflate(R.menu.selectrecipients, menu);
        // The add item is both disabled and hidden, so it can't be chosen by any route.
        if (customEmailRecipientRule == MailClientPolicy.DISALLOWED) {
            MenuItem item = menu.findItem(R.id.selectrecipients_menuAddEmail);
            item.setEnabled(false);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int i, long l) {
        super.onListItemClick(listView, view, i, l);
        // The clicked position indexes displayItems directly.
        RecipientEntry recipiententry = (RecipientEntry) displayItems.get(i);
        if (!recipiententry.mandatory) {
            CheckedTextView checkedtextview = (CheckedTextView) view.findViewById(R.id.selectrecipients_itemLabel);
            // Toggles the row: a selected key is removed and unchecked and the method returns
            // early; otherwise the key is added and checked.
            if (selectedRecipients.contains(((RecipientEntry) displayItems.get(i)).contact)) {
                selectedRecipients.remove(recipiententry.contact);
                checkedtextview.setChecked(false);
                return;
            }
            selectedRecipients.add(recipiententry.contact);
            checkedtextview.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case R.id.selectrecipients_menuAddEmail:
                showAddEmailDialog("", false);
                return true;
            case R.id.selectrecipients_menuSend:
                // Region keys are added only now, just before the result is built.
                addRegionRecipients();
                Intent intent = new Intent();
                // The caller reads the chosen keys from this extra; RESULT_OK marks the choice as
                // confirmed.
                intent.putExtra("com.teldaren.android.SelectRecipientsActivity.selectedRecipients", selectedRecipients);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels running tasks while paused; onResume reattaches to a task or starts a new one.
        stateHelper.cancelAll();
        lifecycleHelper.stop();
        broadcastReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Controls stay disabled while recipients are loading.
        setControlsEnabled(false);
        LoadContactsTask loadcontactstask = new LoadContactsTask(this);
        // When reattach reports no task under this tag, a new query is built and started.
        if (!stateHelper.reattach(com.teldaren.app.common.GetAvailableRecipientsTask.class.getCanonicalName(), loadcontactstask)) {
            RecipientQuery recipientquery = new RecipientQuery();
            recipientquery.form = launchParams;
            recipientquery.formId = formTemplateId;
            recipientquery.pageId = projectKey;
            stateHelper.execute(com.teldaren.app.common.GetAvailableRecipientsTask.class.getCanonicalName(),
                    new GetAvailableRecipientsTask(getApplicationContext()), loadcontactstask, new RecipientQuery[]{recipientquery});
        }
        lifecycleHelper.start();
        // The receiver is registered for the current session and unregistered in onPause.
        broadcastReceiver.register(launchParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the task tracker and the session with every field that onCreate restores from the
        // bundle.
        stateHelper.saveState(bundle);
        launchParams.writeToBundle(bundle);
        bundle.putStringArrayList("com.teldaren.android.SelectRecipientsActivity.addedEmailAddresses", addedEmailAddresses);
        bundle.putSerializable("com.teldaren.android.SelectRecipientsActivity.selectedRecipients", selectedRecipients);
        bundle.putSerializable("com.teldaren.android.SelectRecipientsActivity.formTemplateId", formTemplateId);
        bundle.putSerializable("com.teldaren.android.SelectRecipientsActivity.customEmailRecipientRule", customEmailRecipientRule);
        bundle.putSerializable("com.teldaren.android.SelectRecipientsActivity.projectKey", projectKey);
    }
}
