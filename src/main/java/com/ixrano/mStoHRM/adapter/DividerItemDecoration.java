/*
 * Draws a divider after each visible child of a RecyclerView, using the theme's listDivider
 * drawable. The constructor reads that drawable from the context's styled attributes and checks
 * the orientation. getItemOffsets reserves the divider's intrinsic height below each item for
 * vertical lists, or its width to the right for horizontal ones. onDrawOver then paints the
 * divider into that reserved space after the children are drawn, so it appears on top of them.
 */
package com.ixrano.mStoHRM.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * A single-attribute array, so index 0 of the TypedArray read in the constructor is the
	 * theme's list divider.
	 */
	public static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public static final int HORIZONTAL_LIST = 0;

	public static final int VERTICAL_LIST = 1;

	/**
	 * The theme must provide a listDivider drawable, because offsets and drawing use this field
	 * without a null check.
	 */
	public Drawable mDivider;

	public int mOrientation;

	/**
	 * Paramterized Constructor
	 */
	public DividerItemDecoration(Context context, int orientation) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		// Recycling returns the TypedArray to the framework after the one read; it must not be
		// used after this.
		a.recycle();
		// Goes through setOrientation, so an invalid value also throws from the constructor.
		setOrientation(orientation);
	}

	/**
	 * Method : Draw Horizontal line
	 */
	public void drawHorizontal(Canvas c, RecyclerView parent) {
		// The divider spans the parent's height inside its padding and starts just past each
		// child's right margin. For a child ending at x=200 with rightMargin 8 and a divider 2
		// wide, the bounds run from 208 to 210.
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final android.support.v7.widget.RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + mDivider.getIntrinsicWidth();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	/**
	 * Method : Draw Vertical line
	 */
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final android.support.v7.widget.RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Each divider starts below the child's bottom margin. A child whose bottom is 300,
			// with bottomMargin 0 and a divider 1 high, gets a divider from 300 to 301.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + mDivider.getIntrinsicHeight();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	/**
	 * Method: get Item offset using RecyclerView like rect
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			// The space reserved here matches where drawVertical and drawHorizontal paint, so
			// dividers do not overlap the items.
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
	}

	/**
	 * Method: on Draw
	 */
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	/**
	 * Method: Set Orientation of the list (Horizontal or Vertical)
	 */
	public void setOrientation(int orientation) {
		// Only 0 and 1 are accepted. Any other value throws IllegalArgumentException and leaves
		// mOrientation unchanged.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation");
		}
		mOrientation = orientation;
	}
}
