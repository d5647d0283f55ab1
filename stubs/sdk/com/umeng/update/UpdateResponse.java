// Stand-in for the Umeng SDK (no registry serves it): answer of an update check.
package com.umeng.update;

public class UpdateResponse {
	public final boolean hasUpdate;
	public final String version;

	UpdateResponse(boolean hasUpdate, String version) {
		this.hasUpdate = hasUpdate;
		this.version = version;
	}
}
