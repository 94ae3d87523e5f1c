/*
 * Abstracts what the swipe code needs from a container view: its children, screen position, width,
 * touch handling and a scroll listener. The listener is returned as Object, so each implementation
 * chooses its type.
 */
package com.hudomju.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public interface ViewAdapter {
  int getChildCount();
  int getChildPosition(View view);
  View getChildAt(int index);
  void getLocationOnScreen(int[] coordinates);
  int getWidth();
  Context getContext();
  void requestDisallowInterceptTouchEvent(boolean disallowIntercept);
  void onTouchEvent(MotionEvent ev);
  Object makeScrollListener(AbsListView.OnScrollListener scrollListener);
}
