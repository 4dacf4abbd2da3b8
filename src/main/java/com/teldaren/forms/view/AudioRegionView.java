/*
 * Shows an audio field as a bordered box with a microphone icon in the middle, and lets the user
 * record, play or erase the recording. The view must be given its region through bindForm, and its
 * page through attachPage, before it is clicked. Recording and playback are passed to the page's
 * pen settings using the region's display id, while erasing clears the value and deletes the file
 * from the FileStore. A tap opens the menu once a recording exists; otherwise, while editing, it
 * starts recording directly.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.teldaren.android.R;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.FileRegion;
import com.teldaren.forms.model.FormRegion;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.Region2;

public class AudioRegionView extends View implements android.view.MenuItem.OnMenuItemClickListener, android.view.View.OnClickListener, FormViewContract {

    private FileRegion region;
    private FormPageView page;
    private FileStore fileStore;

    public AudioRegionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnClickListener(this);
    }

    private void recordAudio() {
        // Needs attachPage to have run first, since page is only set there.
        page.getPenSettings().recordAudio(region.getDisplayId());
    }

    @Override
    public final Region2 init() {
        return region;
    }

    @Override
    public final void bindForm(Region2 bind, FormRegion region, FileStore formStore) {
        // A view can be bound to only one region. A second call throws rather than replacing the
        // region and store.
        if (this.region != null) {
            throw new IllegalStateException("This view has already been bound.");
        } else {
            this.region = (FileRegion)bind;
            fileStore = formStore;
        }
    }

    @Override
    public final void onDatasourceChanged(ItemEvent event) {
    }

    @Override
    public final void onValueChanged(ElementSelectEvent event) {
    }

    @Override
    public final void onEditModeChanged(ElementChangeEvent event) {
    }

    @Override
    public final void onLayout(InkEvent event) {
    }

    @Override
    public final void attachPage(FormPageView fieldView) {
        page = fieldView;
    }

    @Override
    public final void layoutRegion(boolean sizeChanged, int left, int top, int right, int bottom, float scale) {
        // The scale is ignored, because the icon keeps its intrinsic size and is only re-centred
        // in onDraw.
        layout(left, top, right, bottom);
    }

    @Override
    public final boolean onFieldEvent(MessageEvent event) {
        return false;
    }

    @Override
    public final void updateZoom() {
        // Here a zoom update starts a recording for this region.
        recordAudio();
    }

    @Override
    public void onClick(View view) {
        // A completed recording opens the menu, so play and erase stay available. Without a
        // recording, a tap records only while the field is being edited.
        if (region.isComplete()) {
            showContextMenu();
        } else if (region.isEditing()) {
            recordAudio();
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // Play needs a recording. Erase also needs edit mode, and Record needs edit mode even when
        // a recording already exists.
        if (region.isComplete()) {
            menu.add(0, R.id.libformview_mediaPlay, 0, R.string.libformview_media_menuPlay).setOnMenuItemClickListener(this);
            if (region.isEditing()) {
                menu.add(0, R.id.libformview_mediaErase, 0, R.string.libformview_media_menuErase).setOnMenuItemClickListener(this);
            }
        }
        if (region.isEditing()) {
            menu.add(0, R.id.libformview_mediaRecord, 0, R.string.libformview_media_menuRecord).setOnMenuItemClickListener(this);
        }
        menu.setHeaderTitle(R.string.libformview_audioregion_menuTitle);
    }

    @Override
    protected void onDraw(Canvas theCanvas) {
        Paint paint = new Paint();
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        // This colour value is opaque black.
        paint.setColor(-16777216);
        // Subtracting 1 keeps the right and bottom edges of the stroke inside the view.
        theCanvas.drawRect(0.0F, 0.0F, getWidth() - 1, getHeight() - 1, paint);
        Drawable drawable = getResources().getDrawable(R.drawable.libformview_media_microphone);
        int localWidth = drawable.getIntrinsicWidth();
        int localHeight = drawable.getIntrinsicHeight();
        // Centres the icon. For example, a view 100 wide with a 40-wide icon gives a left edge of
        // 30.
        int i = (getWidth() - localWidth) / 2;
        int j = (getHeight() - localHeight) / 2;
        drawable.setBounds(i, j, i + localWidth, j + localHeight);
        drawable.draw(theCanvas);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.libformview_mediaRecord) {
            recordAudio();
        } else if (item.getItemId() == R.id.libformview_mediaPlay) {
            page.getPenSettings().playAudio(region.getDisplayId());
        } else if (item.getItemId() == R.id.libformview_mediaErase) {
            // The file path is read before the value is cleared, and that path is what gets
            // deleted afterwards.
            String recordingFilePath = region.getDataFile();
            region.clearValue();
            fileStore.delete(recordingFilePath);
        } else {
            Log.e("FormPageView", "Unhandled menu item id " + item.getItemId());
        }
        // Returns false in every case, so the click is not reported as consumed.
        return false;
    }
}
