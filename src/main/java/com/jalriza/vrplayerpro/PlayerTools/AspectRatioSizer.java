package com.jalriza.vrplayerpro.PlayerTools;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

public class AspectRatioSizer {

	public float aspectRatio;

	/**
	 * A height of 0 makes the ratio Infinity, or NaN when width is also 0.
	 */
	public AspectRatioSizer(int width, int height) {
		// the aspect ratio that's the width:height
		aspectRatio = width/(float)height;
	}

	public void setSize(final GLSurfaceView view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/**
	 * Fits the view inside the device size while keeping aspectRatio. For example, ratio 2.0 on
	 * 1920x1080 gives 1920x960.
	 */
	public void setFitSize(final GLSurfaceView view, int device_width, int device_height, boolean horizontalMargin, boolean setDummySettings) {
		// the full window size
		float w = device_width / 1.0f;
		float h = device_height / 1.0f;

		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (aspectRatio > (w / h)) {
			// wider than the window: full width, reduced height
			lp.width = device_width;
			lp.height = (int) (w / aspectRatio);
		} else {
			// taller than the window: full height, width from the aspect ratio unless filling horizontally
			if (horizontalMargin) {
				lp.width = device_width;
				lp.height = device_height;
			} else {
				lp.width = (int) (aspectRatio * h);
				lp.height = device_height;
			}
		}

		if (!setDummySettings) {
			// Skipped for dummy settings so the surface buffer follows the view size.
			view.getHolder().setFixedSize(lp.width, lp.height);
		}
		view.setLayoutParams(lp);
	}

	public void setSizeWithHalfHeight(final GLSurfaceView view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		// Integer division, so 1080 gives 540.
		lp.height = height / 2;

		view.setLayoutParams(lp);
	}
}
