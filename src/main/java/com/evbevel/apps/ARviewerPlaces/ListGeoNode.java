/*
 * Wraps a GeoNode with icon loading for a list: getIcon returns the node's bitmap when it is
 * ready, otherwise a bundled placeholder. In that case it starts a background thread that calls
 * the node's image getter and then sends message 0 to a Handler. The Handler calls onReady and
 * clears the thread field, so a later call may start a new load.
 */
package com.evbevel.apps.ARviewerPlaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.evbevel.findfriendsar.R;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Types.Photo;
import com.evbevel.sdk.ARviewer.Types.Video;

/*
 * Envoltura de los nodos obtenidos
 */
public class ListGeoNode {

	public static interface OnImageReadyListener {

		public void onReady();
	}

	private GeoNode node;
	private Thread th = null;
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so it has to be
	 * built on a thread that has a Looper; onReady then runs on that thread.
	 */
	private Handler handler = new Handler() {  
		public void handleMessage(Message msg) {   
			if (msg.what == 0) {
				if (onImageReadyListener != null) {
					onImageReadyListener.onReady(); 
				}
			}
			th = null;
		}  

	};
	private OnImageReadyListener onImageReadyListener;

	public ListGeoNode(GeoNode n, OnImageReadyListener onImageReadyListener) {
		this.node = n;
		this.onImageReadyListener = onImageReadyListener;
	}

	public GeoNode getNode() {
		return node;
	}

	public Bitmap getIcon(final Context mContext) {
		Bitmap input = null;
		if (Photo.class.isInstance(node)) {
			final Photo node = (Photo) this.node;
			if (node.isBitmapPhoto()) {
				input = node.getBitmapPhoto();
			} else {
				input=BitmapFactory.decodeResource(mContext.getResources(),R.drawable.camera );
				// Only one loader runs at a time; th stays set until the handler message arrives.
				if (th == null) {
					th = new Thread() {

						public void run() {
							node.getBitmapPhoto();
							handler.sendEmptyMessage(0);
						}
					};
					th.start();
				}
			}
		} else if (Video.class.isInstance(node)) {
			final Video node = (Video) this.node;
			if (node.isBitmapImageThumbLoaded()) {
				input = node.getBitmapImageThumb();
			} else {
				// Videos without a loaded thumbnail show the person drawable, while photos use the
				// camera drawable.
				input=BitmapFactory.decodeResource(mContext.getResources(),R.drawable.person );
				if (th == null) {
					th = new Thread() {

						public void run() {
							node.getBitmapImageThumb();
							handler.sendEmptyMessage(0);
						}
					};
					th.start();
				}
			}
		}

		// Nodes that are neither Photo nor Video give null.
		return input;
	}

	public void setOnImageReadyListener(OnImageReadyListener onImageReadyListener) {
		this.onImageReadyListener = onImageReadyListener;
	}

}
