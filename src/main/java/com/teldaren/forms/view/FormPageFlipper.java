package com.teldaren.forms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.teldaren.forms.model.ContentEvent;
import com.teldaren.forms.model.DocumentEvent;
import com.teldaren.forms.model.ElementChangeEvent;
import com.teldaren.forms.model.ElementSelectEvent;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormPage;
import com.teldaren.forms.model.InkEvent;
import com.teldaren.forms.model.ItemEvent;
import com.teldaren.forms.model.MessageEvent;
import com.teldaren.forms.model.PageKind;
import com.teldaren.forms.model.Region2;

import java.util.ArrayList;
import java.util.List;

/**
 * The form view: holds one FormPageView per page of the form, shows one page at a time and
 * scrolls it vertically. A horizontal swipe flips to the next or previous visible page unless the
 * form disables navigation. The form's events are handed to the region views they concern.
 */
public class FormPageFlipper extends ScrollView implements PenRegion {

  /** Told of the page shown once a flip has ended. */
  public interface PageListener {
    void onPageShown(int pageIndex);
  }

  PageListener pageListener;
  int currentPage = -1;
  private boolean flipping;
  private float downX;
  private float downY;
  private int touchSlop;
  private boolean swipeBlocked;
  private final FrameLayout pageHost;
  private final List<FormPageView> pages = new ArrayList<FormPageView>();
  private FileStore source;
  private PenSettings penSettings;
  private PenOptions penOptions = new PenOptions();
  private Region2 scrollRegion;
  private int pendingScroll = -1;
  private final PendingFlipRunnable pendingFlip = new PendingFlipRunnable(this);

  public FormPageFlipper(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    pageHost = new FrameLayout(context);
    addView(pageHost, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    pageListener = new PageListener() {
      @Override
      public void onPageShown(int pageIndex) {
        finishFlip(pageIndex);
      }
    };
  }

  /** True while a swipe is being dragged, before the flip it may end in. */
  final boolean isFlipping() {
    return flipping;
  }

  final PenSettings getPenSettings() {
    return penSettings;
  }

  @Override
  public void setPenSettings(PenSettings settings) {
    penSettings = settings;
  }

  @Override
  public PenOptions getPenOptions() {
    return penOptions;
  }

  @Override
  public void setPenOptions(PenOptions options) {
    penOptions = options;
    for (FormPageView page : pages) {
      page.applyPenOptions(options);
    }
  }

  /**
   * Builds the pages of the source's form, or, for null, drops them. The current page index is
   * kept, so a page shown before the source was dropped can be shown again.
   */
  @Override
  public void setFormContext(FileStore formContext) {
    pageHost.removeAllViews();
    pages.clear();
    source = formContext;
    if (source == null) {
      return;
    }
    Form form = source.getDataSource();
    for (int i = 0; i < form.getPageCount(); i++) {
      FormPageView page = new FormPageView(this, source, form.getPage(i));
      page.setVisibility(i == currentPage ? VISIBLE : GONE);
      pages.add(page);
      pageHost.addView(page, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
  }

  @Override
  public int getCurrentPageIndex() {
    return currentPage;
  }

  /** Shows the page with the given index; the listener hears of it once no swipe is under way. */
  @Override
  public void showPageAt(int pageIndex) {
    currentPage = pageIndex;
    for (int i = 0; i < pages.size(); i++) {
      pages.get(i).setVisibility(i == pageIndex ? VISIBLE : GONE);
    }
    removeCallbacks(pendingFlip);
    post(pendingFlip);
  }

  @Override
  public void showPage(FormPage page) {
    if (source != null) {
      showPageAt(source.getDataSource().indexOfPage(page));
    }
  }

  /** Shows the region's page and scrolls the region into view. */
  @Override
  public void scrollToRegion(Region2 region) {
    scrollRegion = region;
    showPage(region.getPage());
  }

  /** Ends a flip: the new page is scrolled to the region asked for, or to its top. */
  private void finishFlip(int pageIndex) {
    if (pageIndex < 0 || pageIndex >= pages.size()) {
      return;
    }
    FormPageView page = pages.get(pageIndex);
    int top = 0;
    if (scrollRegion != null && scrollRegion.getPage() == page.getFormPage()) {
      top = page.getRegionTop(scrollRegion, getWidth() - getPaddingLeft() - getPaddingRight());
    }
    scrollRegion = null;
    pendingScroll = top;
    scrollTo(0, top);
    requestLayout();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // A scroll asked for before the new page had its size is applied once it has.
    if (pendingScroll >= 0) {
      scrollTo(0, pendingScroll);
      pendingScroll = -1;
    }
  }

  private FormViewContract findRegionView(Region2 region) {
    for (FormPageView page : pages) {
      FormViewContract view = page.getRegionView(region);
      if (view != null) {
        return view;
      }
    }
    return null;
  }

  @Override
  public void visit(ItemEvent event) {
    FormViewContract view = findRegionView(event.getItem());
    if (view != null) {
      view.onDatasourceChanged(event);
    }
  }

  /** A page was added or renamed: the pages are built again. */
  @Override
  public void visit(DocumentEvent event) {
    if (source != null) {
      int page = currentPage;
      setFormContext(source);
      showPageAt(page);
    }
  }

  @Override
  public void visit(MessageEvent event) {
    FormViewContract view = findRegionView(event.getElement());
    if (view != null) {
      view.onFieldEvent(event);
    }
  }

  @Override
  public void visit(ElementSelectEvent event) {
    FormViewContract view = findRegionView(event.getElement());
    if (view != null) {
      view.onValueChanged(event);
    }
  }

  @Override
  public void visit(ElementChangeEvent event) {
    FormViewContract view = findRegionView(event.getElement());
    if (view != null) {
      view.onEditModeChanged(event);
    }
  }

  @Override
  public void visit(InkEvent event) {
    FormViewContract view = findRegionView(event.getElement());
    if (view != null) {
      view.onLayout(event);
    }
  }

  @Override
  public void visit(ContentEvent event) {
  }

  /** An ink region drawing asks its parents not to intercept, which also stops swipes. */
  @Override
  public void requestDisallowInterceptTouchEvent(boolean disallow) {
    swipeBlocked = disallow;
    super.requestDisallowInterceptTouchEvent(disallow);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        swipeBlocked = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (startsSwipe(event)) {
          flipping = true;
          return true;
        }
        break;
    }
    return super.onInterceptTouchEvent(event);
  }

  /** A move mostly sideways and past the touch slop starts a swipe, where swiping is allowed. */
  private boolean startsSwipe(MotionEvent event) {
    float dx = event.getX() - downX;
    float dy = event.getY() - downY;
    return !swipeBlocked && canSwipe() && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A touch that no region took comes here without passing onInterceptTouchEvent after its
    // down event.
    if (!flipping && event.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(event)) {
      flipping = true;
    }
    if (!flipping) {
      return super.onTouchEvent(event);
    }
    FormPageView page = pages.get(currentPage);
    float dx = event.getX() - downX;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        page.setTranslationX(dx);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        page.setTranslationX(0);
        flipping = false;
        // A swipe over a quarter of the width flips; a shorter one springs back.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4) {
          Form form = source.getDataSource();
          int target = dx < 0
              ? source.getConfig().findNextIndex(form, currentPage, PageKind.VISIBLE)
              : source.getConfig().findPreviousIndex(form, currentPage, PageKind.VISIBLE);
          if (target >= 0) {
            showPageAt(target);
          }
        }
        break;
    }
    return true;
  }

  private boolean canSwipe() {
    return source != null && currentPage >= 0 && currentPage < pages.size()
        && !source.getDataSource().isNavigationDisabled();
  }
}
