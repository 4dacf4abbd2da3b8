package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.app.common.Draft;
import com.teldaren.app.common.Project;
import com.teldaren.app.common.ProjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FormListActivityTest {

    /** J1: the templates of the chosen project are listed; a tap starts a draft and opens it for editing. */
    @Test
    public void listsTemplatesOfProjectAndTapStartsDraft() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Project site = rows.project("Site");
        rows.template("Inspection", site);
        rows.template("Elsewhere", rows.project("Other"));
        rows.data.setDefaultProject(new ProjectItem(site));

        FormListActivity activity = Robolectric.buildActivity(FormListActivity.class, rows.intent(FormListActivity.class)).setup().get();
        ListView list = activity.getListView();
        ListScreenRows.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Inspection", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        list.performItemClick(row, 0, 0);
        ListScreenRows.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), started.getComponent().getClassName());
        Draft draft = rows.data.getDraft((UUID) started.getSerializableExtra("draftId"));
        assertNotNull(draft);
        assertEquals("Inspection", draft.title);
        assertEquals(site.projectKey, draft.projectKey);
    }

    /** Without a signed-in user the list stays empty, whatever templates are stored. */
    @Test
    public void emptyWithoutSignedInUser() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        rows.template("Inspection", null);
        rows.data.deleteRecord(rows.user);
        FormListActivity activity = Robolectric.buildActivity(FormListActivity.class, rows.intent(FormListActivity.class)).setup().get();
        ListScreenRows.idleUntil(() -> true);
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }
}
