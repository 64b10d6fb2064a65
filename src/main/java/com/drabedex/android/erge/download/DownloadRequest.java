/*
 * The Builder fills one instance and build() returns that same object, so setter calls made after
 * build() change the request already handed out.
 */
package com.drabedex.android.erge.download;

import java.io.File;

/** What to fetch (uri) and where to write it (folder/name). */
public class DownloadRequest {
	private String name;
	private String uri;
	private File folder;

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	public File getFolder() {
		return folder;
	}

	public static class Builder {
		private final DownloadRequest request = new DownloadRequest();

		public Builder setName(String name) {
			request.name = name;
			return this;
		}

		public Builder setUri(String uri) {
			request.uri = uri;
			return this;
		}

		public Builder setFolder(File folder) {
			request.folder = folder;
			return this;
		}

		public DownloadRequest build() {
			return request;
		}
	}
}
