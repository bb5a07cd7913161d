package com.dradario.android.p1.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dradario.android.p1.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The cells of the gallery grid: each image file of the gallery folder as a square thumbnail,
 * loaded by the screen's own Picasso. Tapping a cell shows the image enlarged.
 */
public class GalleryImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> filePaths;
	private Picasso picasso;

	public GalleryImageAdapter(Context context, ArrayList<String> filePaths, Picasso picasso) {
		this.context = context;
		this.filePaths = filePaths;
		this.picasso = picasso;
	}

	@Override
	public int getCount() {
		return filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are as wide as the grid's columns; before the grid is laid out a third of the
		// screen is used.
		int cellSize = ((GridView) parent).getColumnWidth();
		if (cellSize <= 0) {
			// A 1080 px wide screen gives 360 px cells.
			cellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
		}
		// A recycled cell keeps its scale type; only its size is set again.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));

		final File imageFile = new File(filePaths.get(position));
		// Decoding at the cell size keeps each bitmap no larger than its cell.
		picasso.load(imageFile).resize(cellSize, cellSize).centerCrop().into(imageView);
		// The listener is set on every bind, so a recycled cell opens its current file.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showZoomedImage(imageFile);
			}
		});
		return imageView;
	}

	private void showZoomedImage(File imageFile) {
		Dialog zoomedImageDialog = new Dialog(context);
		zoomedImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		zoomedImageDialog.setContentView(R.layout.user_image_zoom_dialog);
		zoomedImageDialog.setCanceledOnTouchOutside(true);
		ImageView zoomedImageView = (ImageView) zoomedImageDialog.findViewById(R.id.image);
		// The whole image fits in a square as wide as the screen and keeps its aspect ratio.
		int size = context.getResources().getDisplayMetrics().widthPixels;
		picasso.load(imageFile).resize(size, size).centerInside().into(zoomedImageView);
		zoomedImageDialog.show();
	}
}
