/*
 * Downloads one archive over HTTP into a partial file and resumes from that file's current size
 * with a Range request. It then checks the file's SHA-1 against the expected signature and unpacks
 * it into the target directory. Other threads steer the task through targetState: run() proceeds
 * only when it is STATE_WAIT, and checkState() applies a STATE_PAUSE request between buffer
 * writes. pause() also closes the response stream so that a blocked read fails. Outcomes go
 * through the onStart, onPause, onComplate and onError hooks, each of which sets state and
 * dispatches a progress event.
 */
package com.ixrivel.travel.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Download Task
 */
public abstract class DownloadTask implements Parcelable, Runnable, Cloneable {

	/**
	 * State codes shared by state, which is what the task is doing, and targetState, which is what
	 * a caller asks for; STATE_DOWNLOADABLE in targetState means no request is pending.
	 */
	public static final int STATE_DOWNLOADABLE = -1;
	public static final int STATE_WAIT = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_COMPLATE = 3;
	public static final int STATE_ERROR = 4;

	public final String id;
	public final String url;
	public final File downloadFile;
	public final File targetDir;
	public final String signature;
	public final String version;
	public final long length;
	public final int userId;
	public final String extras;
	/**
	 * state is changed by the download thread and by pause(); the request in targetState is
	 * consumed by checkState(), run() and onPause(), each of which resets it to
	 * STATE_DOWNLOADABLE.
	 */
	public int state;
	public int targetState = STATE_DOWNLOADABLE;
	/**
	 * Bytes already stored in downloadFile, re-read from the file size, so a partial file left on
	 * disk resumes where it stopped.
	 */
	public long progress;
	
	/**
	 * Held in fields so that pause() and disconnect(), called from another thread, can reach the
	 * live connection and its stream.
	 */
	private HttpURLConnection connection;
	private InputStream connectionInputStream;

	public DownloadTask(String id, String url, String version,
			String signature, long length, int userId, String extras) {
		this.id = id;
		this.url = url;
		this.version = version;
		this.signature = signature;
		this.length = length;
		this.userId = userId;
		this.extras = extras;
		this.state = STATE_DOWNLOADABLE;
		this.targetState = STATE_DOWNLOADABLE;
		// These abstract getters run before any subclass constructor body, so they may rely only
		// on fields assigned above, such as id.
		this.downloadFile = getDownloadFile();
		this.targetDir = getTargetDir();
		this.progress = getProgress();
	}

	/**
	 * Reads values in the same order writeToParcel writes them; progress is then overwritten from
	 * the file size on disk, replacing the parceled value.
	 */
	protected DownloadTask(Parcel source) {
		this.id = source.readString();
		this.url = source.readString();
		this.version = source.readString();
		this.signature = source.readString();
		this.length = source.readLong();
		this.userId = source.readInt();
		this.extras = source.readString();
		this.state = source.readInt();
		this.targetState = source.readInt();
		this.progress = source.readLong();
		this.downloadFile = new File(source.readString());
		this.targetDir = new File(source.readString());
		this.progress = getProgress();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
		dest.writeString(version);
		dest.writeString(signature);
		dest.writeLong(length);
		dest.writeInt(userId);
		dest.writeString(extras);
		dest.writeInt(state);
		dest.writeInt(targetState);
		dest.writeLong(progress);
		dest.writeString(downloadFile.getAbsolutePath());
		dest.writeString(targetDir.getAbsolutePath());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A missing partial file yields 0, so the transfer starts at byte 0.
	 */
	private long getProgress() {
		return downloadFile.exists() ? downloadFile.length() : 0;
	}

	/**
	 * Turns a pending pause request into the actual state and clears the request, so it takes
	 * effect once.
	 */
	private void checkState() {
		if (STATE_PAUSE == targetState) {
			state = targetState;
			resetTargetState();
		}
	}

	@Override
	public void run() {
		if (STATE_WAIT == targetState) {
			resetTargetState();
			onStart();
			download();
		}
	}

	protected void download() {
		checkState();
		if (STATE_PAUSE == state) {
			onPause();
		} else {
			RandomAccessFile accessFile = null;
			InputStream inputStream = null;
			try {
				if (!downloadFile.exists()) {
					FileTools.createFile(downloadFile, false);
				}

				progress = getProgress();
				// "rw" mode plus the seek to progress makes new bytes follow the existing partial
				// data.
				accessFile = new RandomAccessFile(downloadFile, "rw");
				accessFile.seek(progress);

				// A non-positive length means the size is unknown, so the server is always
				// contacted; a file already at full length skips the request and goes straight to
				// verification.
				if (length <= 0 || progress < length) {
					URL url = new URL(this.url);
					connection = (HttpURLConnection) NBSInstrumentation
							.openConnection(url
									.openConnection());
					// Asks only for the remainder; for example, progress 4096 sends "bytes=4096-",
					// and a server that honours it replies 206.
					connection.setRequestProperty("Range", "bytes=" + progress
							+ "-");
					connection.connect();
					ELog.i("Connecting");

					// response code
					final int responseCode = connection.getResponseCode();
					ELog.i("Response:"+responseCode+" State:"+state);
					if (responseCode >= HttpURLConnection.HTTP_OK
							&& responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
						// A 200 reply carries the whole body, so the partial data is discarded.
						if (responseCode == HttpURLConnection.HTTP_OK && progress > 0) {
							progress = 0;
							accessFile.setLength(0);
							accessFile.seek(0);
						}
						connectionInputStream = connection.getInputStream();
						inputStream = new BufferedInputStream(
								connectionInputStream);
						byte[] buffer = new byte[1024];

						int len;
						long lastDispatchEvent = System.currentTimeMillis();
						// Progress events are limited to at most one per second while bytes keep
						// arriving.
						final long detla = TimeUnit.SECONDS.toMillis(1);
						// Ends at end of stream, or as soon as state leaves STATE_DOWNLOADING
						// through checkState() or pause().
						while (STATE_DOWNLOADING == state
								&& (len = inputStream.read(buffer)) != -1) {
							accessFile.write(buffer, 0, len);
							progress += len;
							final long now = System.currentTimeMillis();
							if (lastDispatchEvent + detla <= now) {
								BaseApplication
										.dispatchEvent(new DownloadProgressEvent(
												9,
												this));
								lastDispatchEvent = now;
							}
							checkState();
						}
						// Checked again after the loop so that a pause requested during the last
						// read leads to onPause instead of verifying a partial file.
						checkState();
						if (state == STATE_DOWNLOADING) {
							onDownloaded();
						} else {
							onPause();
						}
					} else {
						onError();
					}
				} else {
					if (state == STATE_DOWNLOADING) {
						onDownloaded();
					} else {
						onPause();
					}
				}
			} catch (Exception e) {
				// Failures thrown from onDownloaded, such as an unreadable archive, also land
				// here.
				e.printStackTrace();
				// A read that fails because pause() closed the stream is reported as a pause, not
				// as an error.
				if (STATE_PAUSE == state) {
					onPause();
				} else {
					onError();
				}
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ignored) {
					}
				}
				if (accessFile != null) {
					try {
						accessFile.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Hashes the whole file; on a match it unpacks and completes, and on a mismatch it deletes the
	 * file without calling any state hook.
	 */
	protected void onDownloaded() throws Exception {
		final String localSignature = FileTools.sha1(downloadFile);
		if (localSignature.equals(signature)) {
			uncompress(downloadFile);
			onComplate();
		} else {
			FileTools.deleteAllFiles(downloadFile);
		}
	}

	/**
	 * Extracts each file entry under the target directory's parent, then renames the first
	 * top-level folder seen in the archive to the target directory.
	 */
	private void uncompress(final File file) throws Exception {
		ZipFile zipFile = null;
		try {
			if (targetDir.exists()) {
				FileTools.deleteAllFiles(targetDir);// 删除已经存在的目标路径
			}

			byte[] buffer = new byte[1024 * 256];
			zipFile = new ZipFile(file);
			// 获取zip里的entries
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Entries are placed relative to this parent; with parent /data/dl, the entry
			// "trip/a.txt" is written to /data/dl/trip/a.txt.
			String parentPath = targetDir.getParent();
			final File baseDir = new File(parentPath != null ? parentPath : "");
			ZipEntry entry;
			int countPerEntry;
			String zipEntryName = null; // zip里的根目录名
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				if (!entry.isDirectory()) {
					String name = entry.getName();
					final String entryName = name;
					int index = name.lastIndexOf('/');
					String path = parentPath;
					if (index != -1) {
						path = parentPath + '/' + name.substring(0, index);
						name = name.substring(index + 1);
					}
					final File dir = new File(path, name);
					// Entries whose canonical path falls outside the parent directory, such as
					// names containing "../", are skipped.
					if (!isInside(baseDir, dir)) {
						continue;
					}
					// Only the first entry inside a folder sets the root name, cut at the first
					// slash: "trip/img/a.png" gives "trip".
					if (index != -1 && zipEntryName == null) {
						zipEntryName = entryName.substring(0, entryName.indexOf('/'));
					}
					FileTools.createFile(dir, true);

					OutputStream out = null;
					InputStream in = null;
					countPerEntry = 0;
					// This body runs once: it breaks when the entry is written, and a failed entry
					// ends the extraction with its exception, so the task reports an error.
					while (true) {
						try {
							out = new BufferedOutputStream(
									new FileOutputStream(dir));
							in = new BufferedInputStream(
									zipFile.getInputStream(entry));

							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							break;
						} catch (Exception e) {
							if (countPerEntry++ < 1) {
								e.printStackTrace();
							}
							throw e;
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (Exception ignored) {
								}
							}
							if (out != null) {
								try {
									out.close();
								} catch (Exception ignored) {
								}
							}
						}
					}
				}
			}

			// 将解压出的根目录重命名为目标目录
			if (zipEntryName != null) {
				final File zipFileAndTargetFileNotEquals = new File(parentPath,
						zipEntryName);
				if (zipFileAndTargetFileNotEquals.exists()) {
					zipFileAndTargetFileNotEquals.renameTo(targetDir);
				}
			}

			// The archive is removed only after every entry has been extracted.
			FileTools.deleteAllFiles(file);// 删除下载的压缩包
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Adds a trailing separator before the prefix test, so a sibling such as /data/dl2 is not
	 * treated as inside /data/dl.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Clamped to 1..99; for example, 512 of 2048 bytes gives 25, 0 bytes gives 1, and a full file
	 * gives 99.
	 */
	public int computeProgressPrecent() {
		long precent = progress * 100 / length;
		precent = Math.max(1, precent);
		return (int) Math.min(99, precent);
	}

	/**
	 * True for a task recorded as complete whose extracted directory no longer exists.
	 */
	public boolean isInvalid() {
		return state == STATE_COMPLATE && !targetDir.exists();
	}

	protected abstract String getDownloadDir();

	protected abstract File getDownloadFile();

	protected abstract File getTargetDir();

	protected abstract String getTargetDirName();

	@Override
	public abstract DownloadTask clone();

	private void resetTargetState() {
		targetState = STATE_DOWNLOADABLE;
	}

	/**
	 * Closing the stream makes a blocked read throw, so download() leaves through its catch block
	 * as a pause; the body also runs when the task is already paused while a connection is still
	 * held.
	 */
	public void pause() {
		if (STATE_PAUSE != state || connection != null) {
			state = STATE_PAUSE;
			closeInputStream();
		}
	}

	protected void onStart() {
		state = STATE_DOWNLOADING;
		BaseApplication.dispatchEvent(new DownloadProgressEvent(
				9, this));
	}

	protected void onPause() {
		// A resume request (STATE_WAIT) present at this point turns the pause back into
		// downloading and consumes the request instead of disconnecting.
		if (targetState == STATE_WAIT) {
			state = STATE_DOWNLOADING;
			resetTargetState();
			BaseApplication.dispatchEvent(new DownloadProgressEvent(
					9, this));
		} else {
			if (state != STATE_PAUSE) {
				state = STATE_PAUSE;
			}
			disconnect();
			BaseApplication.dispatchEvent(new DownloadProgressEvent(
					9, this));
		}
	}

	protected void onComplate() {
		state = STATE_COMPLATE;
		disconnect();
		BaseApplication.dispatchEvent(new DownloadProgressEvent(
				9, this));
	}

	protected void onError() {
		// Does nothing while paused, so failures caused by pause() closing the stream are not
		// reported as errors.
		if (state != STATE_PAUSE) {
			state = STATE_ERROR;
			disconnect();
			BaseApplication.dispatchEvent(new DownloadProgressEvent(
					9, this));
		}
	}

	protected void disconnect() {
		// Clearing the field makes a second call do nothing.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * The field is cleared even when close throws, so a repeated call does nothing.
	 */
	protected void closeInputStream() {
		if (connectionInputStream != null) {
			try {
				connectionInputStream.close();
			} catch (Exception ignored) {
			}
			finally{
				connectionInputStream = null;
			}
		}
	}
}
