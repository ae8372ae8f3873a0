package com.drabero.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabero.client.adapter.DragAdapter;

/**
 * Grid whose items are put in order by dragging: a long press picks an item up, moving the finger
 * over another cell moves the item to that place, and lifting the finger drops it. The order is
 * kept in the DragAdapter's list.
 */
public class DragGrid extends GridView {

	private int dragPosition = INVALID_POSITION;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				((DragAdapter) getAdapter()).setDragPosition(position);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION) {
			DragAdapter adapter = (DragAdapter) getAdapter();
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position != INVALID_POSITION && position != dragPosition) {
					adapter.move(dragPosition, position);
					dragPosition = position;
					adapter.setDragPosition(position);
				}
				return true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				dragPosition = INVALID_POSITION;
				adapter.setDragPosition(INVALID_POSITION);
			}
		}
		return super.onTouchEvent(ev);
	}
}
