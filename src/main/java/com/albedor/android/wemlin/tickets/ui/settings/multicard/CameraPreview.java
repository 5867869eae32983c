/*
 * Shows a live camera preview in portrait on a SurfaceView, centered in a FrameLayout parent, and
 * passes each preview frame to a supplied callback. The constructor picks the largest supported
 * preview size whose height fits the screen width. It swaps that size's sides for the layout,
 * because the display is rotated 90 degrees. The preview is configured and started each time the
 * surface changes. The previewing flag records whether the camera is running, so the next change
 * stops it first.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.io.IOException;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera.PreviewCallback previewCallback;

	private SurfaceHolder holder;

	Camera camera;

	/**
	 * Set only after preview has started; checked before reconfiguring so a running preview is
	 * stopped first.
	 */
	boolean previewing = false;

	/**
	 * Chosen in the constructor and reused by later surface changes, so the preview resolution
	 * stays fixed while the view lives.
	 */
	private Camera.Size previewSize = null;
	
	public CameraPreview(final Context context, final Camera camera, final Camera.PreviewCallback previewCallback) {

		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;

		holder = getHolder();
		holder.addCallback(this);
		// Camera preview surfaces need push buffers on older platform versions; newer ones set
		// this type themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setWillNotCacheDrawing(true);
		// Cleared so the view's own draw pass still runs, which SurfaceView skips by default.
		setWillNotDraw(false);

		final Camera.Parameters parameters = camera.getParameters();
		// Screen width limits the camera's height because the frame is shown rotated, so camera
		// height lies along the screen width. For a 1080-pixel-wide screen and sizes 640x480,
		// 1280x720 and 1920x1080, the 1920x1080 size is chosen.
		previewSize = getOptimalSizeByHeight(
		        TicketsApplication.getInstance2().getResources().getDisplayMetrics().widthPixels, parameters);
		
		// Sides are swapped to match the rotated frame: a 1920x1080 preview gives a view 1080 wide
		// and 1920 tall.
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(previewSize.height, previewSize.width);
		layoutParams.gravity = Gravity.CENTER;
		
		setLayoutParams(layoutParams);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

		try {

			// stop preview before making changes
			if (previewing) {
				camera.stopPreview();
			}

			// set the display orientation
			camera.setDisplayOrientation(90);

			final Camera.Parameters parameters = camera.getParameters();
			// set preview size and make any resize, rotate or
			// reformatting changes here
			// start preview with new settings
			if (previewSize == null) {
				previewSize = getOptimalSizeByHeight(width, parameters);
			}
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.set("orientation", "landscape");

			// Focus mode preference is auto first, then continuous video, then fixed; if none is
			// supported, the camera keeps its current mode.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_FIXED)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			}
			
	        camera.setParameters(parameters);
			
		} catch (final RuntimeException e) {
			// If the camera rejects any setting, this call returns without starting the preview.
			Log.e("CameraPreview", "Failed to setup camera", e);
			return;
		}
		
		try {
			// The display must be attached before startPreview; previewing turns true only if all
			// three calls succeed.
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
			camera.setPreviewCallback(previewCallback);
			previewing = true;
		} catch (RuntimeException | IOException e) {}
	}
	
	/**
	 * Runs the same stop, configure and start sequence as surfaceChanged for a given width.
	 * Exceptions from configuring are not caught here and reach the caller; only those from
	 * starting the preview are absorbed.
	 */
	private void setupCamera(final int width) {

			// stop preview before making changes
			if (previewing) {
				camera.stopPreview();
			}

			// set the display orientation
			camera.setDisplayOrientation(90);

			final Camera.Parameters parameters = camera.getParameters();
			// set preview size and make any resize, rotate or
			// reformatting changes here
			// start preview with new settings
			if (previewSize == null) {
				previewSize = getOptimalSizeByHeight(width, parameters);
			}
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.set("orientation", "landscape");

			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_FIXED)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			}
			camera.setParameters(parameters);
			try {
				camera.setPreviewDisplay(this.holder);
				camera.startPreview();
				camera.setPreviewCallback(previewCallback);
				previewing = true;
			} catch (RuntimeException | IOException e) {}
	}

	// largest supported preview size (by area) whose height does not exceed the given limit
	private static Camera.Size getOptimalSizeByHeight(int height, Camera.Parameters parameters) {
		// Stays null when no supported size has a height within the limit, and that null is
		// returned.
		Camera.Size optimalSize = null;
		final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		for (final Camera.Size s : previewSizes) {
			if (s.height <= height) {
				if (optimalSize == null) {
					optimalSize = s;
				} else {
					int optimalSizeSquare = (optimalSize.width) * (optimalSize.height);
					int sSquare = (s.width) * (s.height);
					// Strict comparison keeps the earlier of two sizes with equal area.
					if (sSquare > optimalSizeSquare) {
						optimalSize = s;
					}
				}
			}
		}
		return optimalSize;
	}
	
	// largest supported preview size (by area) whose width does not exceed the given limit
	public static Camera.Size getOptimalSizeByWidth(int width, Camera.Parameters parameters) {
		// Stays null when no supported size is narrow enough; equal areas keep the size listed
		// first.
		Camera.Size optimalSize = null;
		final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		for (final Camera.Size s : previewSizes) {
			if (s.width <= width) {
				if (optimalSize == null) {
					optimalSize = s;
				} else {
					int optimalSizeSquare = (optimalSize.width) * (optimalSize.height);
					int sSquare = (s.width) * (s.height);
					if (sSquare > optimalSizeSquare) {
						optimalSize = s;
					}
				}
			}
		}
		return optimalSize;
	}
	
	/**
	 * Set or replace callback which is notified of each preview frame from
	 * camera api.
	 * 
	 * @param previewCallback
	 *            callback notified on each preview frame
	 */
	public void setCallback(final Camera.PreviewCallback previewCallback) {
		// Only stored here; the camera receives it when surfaceChanged next starts the preview.
		this.previewCallback = previewCallback;
	}

}
