/*
 * Checks the recipient picker against records inserted straight into a ListScreenRows store. A
 * recipient rule for the form's template makes that recipient mandatory, so it starts selected,
 * and Send returns every chosen key in the result intent, both project recipients and addresses
 * taken from the form. The second test uses a large screen, where addresses are typed inline,
 * checked, added and sent. All input reaches the activity as intent extras: template id,
 * mail-client policy, project key and the form's e-mail region addresses.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teldaren.app.common.ContactKey;
import com.teldaren.app.common.Project;
import com.teldaren.app.common.Recipient;
import com.teldaren.app.common.RecipientProject;
import com.teldaren.app.common.RecipientRule;
import com.teldaren.forms.model.MailClientPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The project's recipients are offered, the form's mandatory ones are fixed and chosen, Send returns the choice. */
@RunWith(RobolectricTestRunner.class)
public class SelectRecipientsActivityTest {
    /**
     * Inserts a recipient with a fresh random key plus a RecipientProject row that ties it to the
     * given project, then returns the recipient so the test can build the keys it expects.
     */
    private Recipient recipient(ListScreenRows rows, Project project, String first, String email) {
        Recipient r = new Recipient();
        r.recipientKey = UUID.randomUUID();
        r.firstName = first;
        r.email = email;
        rows.data.insertRecordInstance(r);
        RecipientProject link = new RecipientProject();
        link.recipientKey = r.recipientKey;
        link.projectKey = project.projectKey;
        rows.data.insertRecordInstance(link);
        return r;
    }

    @Test
    public void mandatoryRecipientsArePreselectedAndSendReturnsTheChoice() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Project project = rows.project("Site");
        UUID templateId = UUID.randomUUID();
        Recipient office = recipient(rows, project, "Office", "office@example.org");
        Recipient ann = recipient(rows, project, "Ann", "ann@example.org");
        // A rule linking this recipient to this template id makes it mandatory for the form.
        RecipientRule rule = new RecipientRule();
        rule.ruleKey = UUID.randomUUID();
        rule.recipientKey = office.recipientKey;
        rule.formTemplateId = templateId;
        rows.data.insertRecordInstance(rule);

        // Extras are keyed by the activity's full class name. DISALLOWED is passed as the
        // mail-client policy, and the form supplies one address from its e-mail region.
        Intent intent = rows.intent(SelectRecipientsActivity.class)
                .putExtra("com.teldaren.android.SelectRecipientsActivity.formTemplateId", templateId)
                .putExtra("com.teldaren.android.SelectRecipientsActivity.customEmailRecipientRule", MailClientPolicy.DISALLOWED)
                .putExtra("com.teldaren.android.SelectRecipientsActivity.projectKey", project.projectKey)
                .putStringArrayListExtra("com.teldaren.android.SelectRecipientsActivity.emailRegionRecipients", new ArrayList<>(Arrays.asList("site@example.org")));
        SelectRecipientsActivity activity = Robolectric.buildActivity(SelectRecipientsActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        // Ann and Office (sorted by name), then the form's e-mail region address.
        ListScreenRows.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The mandatory recipient is already selected before any click.
        assertTrue(activity.selectedRecipients.contains(ContactKey.ofUuid(office.recipientKey)));

        // Row 0 is the first recipient by name, so this click adds it while the mandatory one
        // stays chosen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(activity).clickMenuItem(R.id.selectrecipients_menuSend);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List chosen = (List) shadowOf(activity).getResultIntent()
                .getSerializableExtra("com.teldaren.android.SelectRecipientsActivity.selectedRecipients");
        // The result lists the mandatory recipient, then the clicked one, then the region address
        // as a text key.
        assertEquals(Arrays.asList(ContactKey.ofUuid(office.recipientKey), ContactKey.ofUuid(ann.recipientKey),
                ContactKey.ofText("site@example.org")), chosen);
    }

    /** Tablets type addresses inline: an invalid one is refused, a valid one is added, chosen and sent. */
    @Test
    @Config(qualifiers = "large")
    public void tabletAddsATypedAddressAndSendsIt() throws Exception {
        // No recipients in the project and no region addresses, with the HOST_APPLICATION policy;
        // the list starts empty.
        ListScreenRows rows = new ListScreenRows();
        Intent intent = rows.intent(SelectRecipientsActivity.class)
                .putExtra("com.teldaren.android.SelectRecipientsActivity.formTemplateId", UUID.randomUUID())
                .putExtra("com.teldaren.android.SelectRecipientsActivity.customEmailRecipientRule", MailClientPolicy.HOST_APPLICATION)
                .putExtra("com.teldaren.android.SelectRecipientsActivity.projectKey", rows.project("Site").projectKey)
                .putStringArrayListExtra("com.teldaren.android.SelectRecipientsActivity.emailRegionRecipients", new ArrayList<String>());
        SelectRecipientsActivity activity = Robolectric.buildActivity(SelectRecipientsActivity.class, intent).setup().get();
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter() != null);

        ((EditText) activity.findViewById(R.id.selectrecipients_email)).setText("not an address");
        // An invalid address opens a dialog with the validation-failed title, and nothing is
        // added.
        activity.findViewById(R.id.selectrecipients_addEmail).performClick();
        assertEquals(activity.getString(R.string.selectrecipients_emailvalidationfailedtitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ((EditText) activity.findViewById(R.id.selectrecipients_email)).setText(" ops@example.org ");
        activity.findViewById(R.id.selectrecipients_addEmail).performClick();
        // One row means the address was added; it is sent without a click on its row, so adding it
        // also selects it.
        assertEquals(1, activity.getListView().getAdapter().getCount());
        // On this layout Send is a button on the screen rather than a menu item.
        activity.findViewById(R.id.selectrecipients_send).performClick();
        assertEquals(Arrays.asList(ContactKey.ofText("ops@example.org")), shadowOf(activity).getResultIntent()
                .getSerializableExtra("com.teldaren.android.SelectRecipientsActivity.selectedRecipients"));
    }
}
