// Stand-in for the Umeng update SDK (update information); own code written from the app's callers.
package com.umeng.update;

/**
 * A newer version: its name, change log, size in bytes (text) and download address.
 */
public class UpdateResponse {

	public String version;
	public String updateLog;
	public String target_size;
	public String path;

	public UpdateResponse(String version, String updateLog, String target_size, String path) {
		this.version = version;
		this.updateLog = updateLog;
		this.target_size = target_size;
		this.path = path;
	}
}
