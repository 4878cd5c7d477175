/*
 * Turns the CoordinatorLayout nested-scroll callbacks into vertical-only events for a subclass.
 * Each scroll and pre-scroll adds its vertical delta to a running total. When a delta's sign
 * opposes that total, the total is reset and a direction of 1 or -1 is recorded, then the
 * direction and total go to onVerticalScroll or onVerticalPreScroll. Flings set the pre-scroll
 * direction from the vertical velocity and forward to onVerticalFling, whose result is returned.
 * Pre-scroll and post-scroll keep separate totals and directions.
 */
package com.fennemex.musicfree.musicplayer.behavior;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
  /**
   * Sum of dyUnconsumed since the last sign change; it is read and reset only in onNestedScroll.
   */
  private int scrollTotal = 0;
  private int preScrollTotal = 0;
  /**
   * Starts at 0 and becomes 1 or -1 only when a delta's sign opposes scrollTotal, so a first run
   * of same-sign scrolls still reports 0.
   */
  private int scrollDirection = 0;
  /**
   * Shared by onNestedPreScroll and onNestedFling; a fling overwrites it, so later pre-scrolls
   * report the fling's direction until dy opposes preScrollTotal.
   */
  private int preScrollDirection = 0;

  public VerticalScrollingBehavior() {
    super();
  }

  public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
    // Only gestures with the vertical axis bit set are accepted; returning false means this
    // behavior gets no further callbacks for that gesture.
    return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
    super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
    super.onStopNestedScroll(coordinatorLayout, child, target);

  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    // Reset the running total when the direction flips: 1 for positive dy, -1 for negative dy
    if (dyUnconsumed > 0 && scrollTotal < 0) {
      // Example: scrollTotal is -40 and dyUnconsumed is 10, so the total is zeroed, the direction
      // becomes 1, and the addition below leaves the total at 10.
      scrollTotal = 0;
      scrollDirection = 1;
    } else if (dyUnconsumed < 0 && scrollTotal > 0) {
      scrollTotal = 0;
      scrollDirection = -1;
    }
    scrollTotal += dyUnconsumed;
    // The direction and running total come from unconsumed motion, while the consumed delta is
    // passed separately as dyConsumed.
    onVerticalScroll(coordinatorLayout, child, scrollDirection, dyConsumed, scrollTotal);
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    // The direction starts unknown (0) and is kept until dy changes sign
    if (dy > 0 && preScrollTotal < 0) {
      preScrollTotal = 0;
      preScrollDirection = 1;
    } else if (dy < 0 && preScrollTotal > 0) {
      preScrollTotal = 0;
      preScrollDirection = -1;
    }
    // Example: preScrollTotal 30 and dy -5 zero the total and set the direction to -1, after which
    // the total becomes -5.
    preScrollTotal += dy;
    onVerticalPreScroll(coordinatorLayout, child, target, dx, dy, consumed, preScrollDirection);
  }

  @Override
  public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
    super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    // A velocityY of exactly 0 counts as -1.
    preScrollDirection = (velocityY > 0) ? 1 : -1;
    // The super result is dropped; the return value comes only from the subclass.
    return onVerticalFling(coordinatorLayout, child, target, velocityX, velocityY, preScrollDirection);
  }

  @Override
  public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
    return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
    return super.onApplyWindowInsets(coordinatorLayout, child, insets);
  }

  @Override
  public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
    return super.onSaveInstanceState(parent, child);
  }

  
  public abstract void onVerticalScroll(CoordinatorLayout coordinatorLayout, V child, int scrollDirection,
                                        int dyConsumed, int scrollTotal
  );

  public abstract void onVerticalPreScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                                           int dx, int dy, int[] consumed, int scrollDirection
  );

  protected abstract boolean onVerticalFling(CoordinatorLayout coordinatorLayout, V child, View target,
                                             float velocityX, float velocityY, int scrollDirection
  );

}
