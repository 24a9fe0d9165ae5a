/*
 * Declares one method that returns an opened legacy Camera.
 */
package com.quaravik.app.camera;

import android.hardware.Camera;

public interface OpenCameraInterface {
	public Camera open();
}
