/*
 * A callback asked to show the upload view, with no arguments.
 */
package com.drabero.client.interfaces;

public interface TeacherUploadInter {
	void showUpload();
}
