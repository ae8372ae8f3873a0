/*
 * Loads the media store's image paths once in onCreate and shows them in a grid that marks each
 * path held in chosen. Each tap adds or removes that cell's path in chosen. Every change is
 * followed by showCount and notifyDataSetChanged, which keeps the label and the marks in step.
 * Both the count and the limit add Bimp.paths.size() to chosen.size(), so pictures Bimp already
 * holds use up places.
 */
package com.drabero.photos;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.drabero.framework.util.CommonUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several pictures of the device at once. "完成" adds the chosen ones to Bimp, in the order
 * they were tapped, and returns RESULT_OK; a post holds 9 pictures at most.
 */
public class TestPicActivity extends Activity {
	private static final int MAX_PICTURES = 9;

	/**
	 * Image file paths in grid order, filled by loadPictures before the adapter reads them and not
	 * changed afterwards.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Paths tapped on this screen, in tap order. None reach Bimp until done is pressed, so cancel
	 * drops them all.
	 */
	private List<String> chosen = new ArrayList<String>();
	private TextView doneView;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_pick_layout);
		loadPictures();

		doneView = (TextView) findViewById(R.id.pick_done);
		findViewById(R.id.pick_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (String path : chosen) {
					Bimp.addPath(path, TestPicActivity.this);
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public Object getItem(int position) {
				return pictures.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.photos_pick_item, parent, false);
				}
				String path = pictures.get(position);
				ImageLoaderMsb.getInstance().loadImage("file://" + path, (ImageView) convertView.findViewById(R.id.pick_image));
				// A recycled cell keeps the mark of its last path, so visibility is set both ways
				// on every bind.
				convertView.findViewById(R.id.pick_mark).setVisibility(chosen.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView grid = (GridView) findViewById(R.id.pick_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (Bimp.paths.size() + chosen.size() >= MAX_PICTURES) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "图片最多9张");
					return;
				} else {
					chosen.add(path);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		// Shows the starting count, for example 完成(3/9) when Bimp already holds 3 paths.
		showCount();
	}

	/**
	 * The pictures of the device's media store, newest first.
	 */
	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With no cursor, pictures stays empty and the grid shows nothing.
		if (cursor == null) return;
		try {
			while (cursor.moveToNext()) {
				pictures.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
	}

	private void showCount() {
		doneView.setText("完成(" + (Bimp.paths.size() + chosen.size()) + "/" + MAX_PICTURES + ")");
	}
}
