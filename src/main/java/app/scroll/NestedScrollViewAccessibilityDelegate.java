/*
 * Presents a NestedScrollView to accessibility services as a ScrollView. Events carry the scroll
 * position and range, and node info offers backward or up only when scrolled below the top, and
 * forward or down only when short of the range. A scroll action moves by one page, which is the
 * visible height minus the top and bottom padding, clamped to the range from 0 to getScrollRange.
 * A page move happens only if the superclass has not already handled the action and the view is
 * enabled.
 */
package app.scroll;

import R.AccessibilityDelegateBase;

import accessibility.EventCompat;
import accessibility.NodeInfoWrapper;
import accessibility.ScrollActions;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

/**
 * AccessibilityDelegate compatibility implementation for NestedScrollView. Preserves
 * ScrollView behavior for accessibility services.
 */
public final class NestedScrollViewAccessibilityDelegate extends AccessibilityDelegateBase
{
    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(view, event);
        final NestedScrollView host = (NestedScrollView) view;
        event.setClassName(ScrollView.class.getName());
        // Content that fits the view, where the range is 0, is reported as not scrollable.
        final boolean scrollable = host.getScrollRange() > 0;
        event.setScrollable(scrollable);
        event.setScrollX(host.getScrollX());
        event.setScrollY(host.getScrollY());
        // The maximum X is filled with the current horizontal scroll, while the maximum Y is the
        // full vertical range.
        EventCompat.setMaxScrollX(event, host.getScrollX());
        EventCompat.setMaxScrollY(event, host.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper infoCompat)
    {
        final AccessibilityNodeInfo info = infoCompat.nodeInfo;
        // The wrapped delegate fills in the base node info first, and the class name is then
        // overridden.
        this.delegate.onInitializeAccessibilityNodeInfo(view, info);
        final NestedScrollView host = (NestedScrollView) view;
        info.setClassName(ScrollView.class.getName());
        // A disabled view gets no scrollable flag and no scroll actions.
        if (host.isEnabled())
        {
            final int scrollRange = host.getScrollRange();
            if (scrollRange > 0)
            {
                info.setScrollable(true);
                // With a range of 300, a scroll Y of 0 offers only forward and down, 300 offers
                // only backward and up, and anything in between offers all four.
                if (host.getScrollY() > 0) {
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) ScrollActions.scrollBackward.action);
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) ScrollActions.scrollUp.action);
                }
                if (host.getScrollY() < scrollRange) {
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) ScrollActions.scrollForward.action);
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) ScrollActions.scrollDown.action);
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments)
    {
        // Actions the superclass handles never reach the paging code below.
        if (super.performAccessibilityAction(view, action, arguments))
        {
            return true;
        }
        final NestedScrollView host = (NestedScrollView) view;
        if (!host.isEnabled())
        {
            return false;
        }
        int viewportHeight = host.getHeight();
        final Rect rect = new Rect();
        // The clipped visible height replaces the full height only when the view has no transform
        // and part of it is on screen.
        if (host.getMatrix().isIdentity() && host.getGlobalVisibleRect(rect))
        {
            viewportHeight = rect.height();
        }
        switch (action)
        {
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
            case android.R.id.accessibilityActionScrollUp:
            {
                // With a viewport of 800, paddings of 20 and 20 and a scroll Y of 500, the page is
                // 760 and the target is max(-260, 0) = 0. t then receives -scrollX and -500.
                final int page = viewportHeight - host.getPaddingBottom()
                        - host.getPaddingTop();
                final int targetScrollY = Math.max(host.getScrollY() - page, 0);
                // Already at the top, nothing moves and false is returned.
                if (targetScrollY != host.getScrollY())
                {
                    host.t(0 - host.getScrollX(), targetScrollY - host.getScrollY(), true);
                    return true;
                }
                return false;
            }
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
            case android.R.id.accessibilityActionScrollDown:
            {
                final int page = viewportHeight - host.getPaddingBottom()
                        - host.getPaddingTop();
                // With a range of 1000, a scroll Y of 500 and a page of 760, the target is
                // min(1260, 1000) = 1000, a move of 500.
                final int targetScrollY = Math.min(host.getScrollY() + page,
                        host.getScrollRange());
                if (targetScrollY != host.getScrollY())
                {
                    host.t(0 - host.getScrollX(), targetScrollY - host.getScrollY(), true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
