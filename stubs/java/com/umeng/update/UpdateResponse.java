// Stands in for the Umeng update service's answer (com.umeng.update.UpdateResponse): the version
// offered, as the run sets it (UmengUpdateAgent.setLatest).
package com.umeng.update;

public class UpdateResponse {
	public final int versionCode;
	public final String version;

	public UpdateResponse(int versionCode, String version) {
		this.versionCode = versionCode;
		this.version = version;
	}
}
