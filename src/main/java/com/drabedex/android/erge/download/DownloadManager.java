/*
 * Each tag is hashed to a key, and one Task per key is queued on a three-thread pool. The Task
 * resumes from the bytes already on disk by sending an HTTP Range request, then streams the body
 * to the file. Every callback is posted to the main-thread Handler. The lock on the manager guards
 * the map. It also guards each buffer write, so a pause or cancel (removal from the map) can never
 * interleave with a write: the worker sees the removal at its next chunk and returns silently,
 * because the remover has already posted onDownloadPaused or onDownloadCanceled.
 */
package com.drabedex.android.erge.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drabedex.android.erge.common.AppContextHolder;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.net.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs ranged HTTP downloads on a small thread pool, one task per tag (the file's url). A task
 * stays in the map from download() until it ends; whoever removes it (pause, cancel or the worker)
 * posts its end callback, and the worker writes and reports only while it is still there.
 */
public class DownloadManager {
	private static DownloadManager instance;
	/**
	 * Insertion-ordered, so getTasks lists requests in the order their downloads were started.
	 */
	private final Map<String, Task> tasks = new LinkedHashMap<>();
	/**
	 * At most three transfers run at once; further tasks sit in the executor queue, already in the
	 * map and reported by isRunning.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Map keys are MD5 hex strings of the tag, so isRunning expects a key from here, not the raw
	 * tag.
	 */
	public String createKey(String tag) {
		return DownloadUtils.md5Hex(tag);
	}

	/** Does nothing when the tag is already running; asks for mobile data when wifi-only is on. */
	public void download(DownloadRequest request, String tag, final DownloadListener2 listener) {
		Context context = AppContextHolder.getContext();
		Task task = new Task(createKey(tag), request, listener);
		synchronized (this) {
			if (tasks.containsKey(task.key)) {
				return;
			}
			if (DownloadUtils.isWifiOnlyDownload(context) && !NetworkUtil.isWifiConnected(context)) {
				DownloadService.showAlert(context, tag);
				return;
			}
			tasks.put(task.key, task);
			// onStart is posted under the lock before the task is handed to the executor, so it
			// always reaches the listener ahead of any callback the worker posts.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		}
		executor.execute(task);
	}

	public void pause(String tag) {
		stop(createKey(tag), false);
	}

	public void cancel(String tag) {
		stop(createKey(tag), true);
	}

	public void pauseAll() {
		// keys() is a snapshot copy, so stop can remove entries while this loop runs without a
		// ConcurrentModificationException.
		for (String key : keys()) {
			stop(key, false);
		}
	}

	public void cancelAll() {
		for (String key : keys()) {
			stop(key, true);
		}
	}

	public void pauseOthers(String tag) {
		String own = createKey(tag);
		for (String key : keys()) {
			if (!key.equals(own)) {
				stop(key, false);
			}
		}
	}

	public synchronized boolean isRunning(String key) {
		return tasks.containsKey(key);
	}

	public synchronized List<DownloadRequest> getTasks() {
		List<DownloadRequest> list = new ArrayList<>();
		for (Task task : tasks.values()) {
			list.add(task.request);
		}
		return list;
	}

	/** The request of the tag's running task, or null. */
	public synchronized DownloadRequest findTask(String tag) {
		Task task = tasks.get(createKey(tag));
		return task == null ? null : task.request;
	}

	private synchronized List<String> keys() {
		return new ArrayList<>(tasks.keySet());
	}

	private synchronized void stop(String key, final boolean cancel) {
		Task task = tasks.remove(key);
		if (task == null) {
			return;
		}
		if (cancel) {
			// Deleting under the lock means the worker, which writes under the same lock, writes
			// nothing more after the file is gone.
			task.file.delete();
		}
		final DownloadListener2 listener = task.listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cancel) {
					listener.onDownloadCanceled();
				} else {
					listener.onDownloadPaused();
				}
			}
		});
	}

	private class Task implements Runnable {
		final String key;
		final DownloadRequest request;
		final DownloadListener2 listener;
		final File file;

		Task(String key, DownloadRequest request, DownloadListener2 listener) {
			this.key = key;
			this.request = request;
			this.listener = listener;
			this.file = new File(request.getFolder(), request.getName());
		}

		/** Posts r only while this task is still the tag's running task. */
		private boolean send(Runnable r) {
			synchronized (DownloadManager.this) {
				// handler.post returns false if the main looper is quitting, which the caller
				// treats like a stopped task.
				return tasks.get(key) == this && handler.post(r);
			}
		}

		/** Ends the task with onCompleted (e null) or onFailed, unless paused or cancelled first. */
		private void finish(final DownloadException e) {
			synchronized (DownloadManager.this) {
				// The identity check stops an old worker from removing a newer Task that was
				// started for the same key after a pause.
				if (tasks.get(key) == this && tasks.remove(key) != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (e == null) {
								listener.onCompleted();
							} else {
								listener.onFailed(e);
							}
						}
					});
				}
			}
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				if (!send(new Runnable() {
					@Override
					public void run() {
						listener.onConnecting();
					}
				})) {
					// Paused or cancelled before connecting: the stopper already posted the end
					// callback, so the worker just returns.
					return;
				}
				request.getFolder().mkdirs();
				// Resume offset. It is 0 when the file does not exist, so no Range header is sent;
				// with 1000 bytes on disk the header is "bytes=1000-".
				long done = file.length();
				conn = (HttpURLConnection) new URL(request.getUri()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code >= 400) {
					if (code == 416) {
						// the partial file does not fit the server's copy: start afresh next time
						file.delete();
					}
					throw new DownloadException(code, "HTTP " + code + " for " + request.getUri());
				}
				// 206 means the server honoured the range, so output is appended. A 200 sends the
				// whole body, so done resets to 0 and FileOutputStream truncates the file.
				final boolean range = code == 206;
				long length = conn.getContentLength();
				if (!range) {
					done = 0;
				}
				// getContentLength gives -1 when unknown. With 1000 bytes on disk and 4000 more
				// announced, total = 5000.
				final long total = length < 0 ? -1 : done + length;
				if (!send(new Runnable() {
					@Override
					public void run() {
						listener.onConnected(total, range);
					}
				})) {
					return;
				}
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, range)) {
					byte[] buffer = new byte[8192];
					long reported = 0;
					for (int n; (n = in.read(buffer)) != -1; ) {
						synchronized (DownloadManager.this) {
							if (tasks.get(key) != this) {
								// Paused or cancelled mid-stream: try-with-resources closes both
								// streams and finally disconnects; no callback is sent here.
								return;
							}
							out.write(buffer, 0, n);
							done += n;
							long now = SystemClock.uptimeMillis();
							// Progress is throttled to one post per 200 ms, plus a final one when
							// done reaches total. reported starts at 0, so the first chunk is
							// normally reported at once.
							if (now - reported >= 200 || done == total) {
								reported = now;
								final long bytes = done;
								// For example, 2500 of 5000 bytes gives 50. With an unknown total
								// it stays 0.
								final int progress = total > 0 ? (int) (bytes * 100 / total) : 0;
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onProgress(total, bytes, progress);
									}
								});
							}
						}
					}
				}
				// A stream that ends early with a known length counts as a failure; the partial
				// file is kept, so the next download resumes from it.
				if (total > 0 && done < total) {
					throw new DownloadException("Connection closed at " + done + " of " + total + " bytes");
				}
				finish(null);
			} catch (DownloadException e) {
				finish(e);
			} catch (IOException | RuntimeException e) {
				finish(new DownloadException(e.getMessage(), e));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
