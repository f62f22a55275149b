/*
 * Downloads an application package on a background thread, shows its progress in a status-bar
 * notification, and starts the installer only when the download is complete. The file must also
 * carry the installed app's package name and signatures. onStartCommand posts the first
 * notification, which sets the manager and notification fields that progress updates need, and
 * then starts the download thread. Every step (delete, write, check, install) uses the same path:
 * the "CTC_RECORD_PATH" preference followed by str. onDestroy sets isStop, which ends the copy
 * loop early, and a short byte count then leads to the failure notification.
 */
package com.ctc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import ktc.CTC_Driver.R;

/**
 * 升级服务类
 * @ClassName: UpdateService  
 * @Description: {升级服务类}  
 */
public class UpdateService extends Service {
	// package name
	final String packagename = "ktc.CTC_Driver";
	// Http Path
	final String downloadUrl = "http://www.update-host.example/CTC_Driver.apk";
	// 文件总大小
	private int FileLength;
	/**
	 * Opened in the first phase of downLoadApk and read in the copy phase.
	 */
	private URLConnection connection;
	private InputStream inputStream;
	/**
	 * Set by addNotification; suaNotification needs both to be set first.
	 */
	private NotificationManager manager;
	private Notification notification;
	// 结束标记
	boolean isStop = false;
	/**
	 * Appended to the preference path for the saved file. installSoftware receives it too and adds
	 * the path prefix itself.
	 */
	protected String str = "/CTC_Driver.apk";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("======================", "Services onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = "正在下载";
		// Posted before the thread starts, so progress updates from the thread find manager and
		// notification set. Each start command starts a new download thread.
		addNotification(name);
		Log.i("======================", "Services onStart");
		new Thread() {
			@Override
			public void run() {
				downLoadApk(downloadUrl);
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i("====================================", "Services onDestory");
		isStop = true;
		super.onDestroy();
	}

	/**
	 * 安装应用程序
	 * 
	 * @param softwareName
	 *            程序名字
	 */
	public void installSoftware(String softwareName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the installer activity is started from a service context, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.parse("file://" + getPath() + softwareName),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 添加通知
	 * 
	 * @param name
	 *            通知显示的题目
	 */
	public void addNotification(String name) {
		// Every notify uses id 1, so this call also replaces an earlier progress notification with
		// a fresh one whose bar is back at 0.
		manager = (NotificationManager) getApplication().getSystemService(
				NOTIFICATION_SERVICE);
		// 创建一个一个Notification(任务状态栏通知)
		notification = new Notification(R.drawable.ktc_icon, "下载客户端",
				System.currentTimeMillis());
		// 设置
		notification.contentView = new RemoteViews(packagename,
				R.layout.notification);
		notification.contentView.setProgressBar(R.id.notification_bar, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.notification_rate, name);
		notification.contentView.setTextViewText(R.id.notification_title,
				"CTC物流通");
		manager.notify(1, notification);
	}

	/**
	 * 修改通知内容
	 * 
	 * @param passe
	 *            进度条
	 */
	public void suaNotification(int passe) {
		notification.contentView.setTextViewText(R.id.notification_title,
				"CTC物流通");
		// passe is a percentage, matching the maximum of 100 set in addNotification.
		notification.contentView.setProgressBar(R.id.notification_bar, 100,
				passe, false);
		notification.contentView.setTextViewText(R.id.notification_rate, "进度:"
				+ passe + "%");
		manager.notify(1, notification);
	}

	/**
	 * 下载安装程序
	 * 
	 * @param urlString
	 */
	private void downLoadApk(String urlString) {
		// 建立链接
		URL url;
		try {
			url = new URL(urlString);
			// 从URL所引用的资源中读取内容
			connection = url.openConnection();
			connection.getReadTimeout();
			// 建立下载通道
			inputStream = connection.getInputStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 测试删除的文件
		String TestPath = getPath() + str;
		File TestFile = new File(TestPath);
		// A RandomAccessFile opened in "rw" mode does not truncate, so without this delete a
		// longer old file would keep its trailing bytes after the new content.
		if (TestFile.exists()) {
			TestFile.delete();
			Log.i("service", "delete old");
		}

		// 更新的文件
		String savePath = getPath() + str;
		File file = new File(savePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.i("service", "create file");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 次数计算
		int num = 0;
		// 下载的大小
		int downLoadFileLength = 0;
		try {
			// 随机读取访问文件
			RandomAccessFile raf;
			raf = new RandomAccessFile(file, "rw");
			// 大小
			byte[] array = new byte[1024];
			// Returns -1 when the server sends no length; the completion check in the finally
			// block then fails.
			FileLength = connection.getContentLength();
			// The first chunk is read ahead. The loop writes the current chunk, then reads the
			// next one, and ends when read returns -1 or 0 or when isStop is set.
			int length = inputStream.read(array);

			while (true) {
				if (length > 0 && !isStop) {
					// 写入
					raf.write(array, 0, length);
					// 计算下载的进度
					downLoadFileLength += length;
					// 获取下一个
					length = inputStream.read(array);
					// 动态修改
					if (num % 50 == 0) {
						// The count is widened to long because downloaded bytes times 100
						// overflows int above about 21 MB. Updates come on chunks 0, 50, 100 and
						// so on, roughly every 50 KB. For example, 2048000 of 4096000 bytes gives
						// 50.
						int percent = (int) ((long) downLoadFileLength * 100 / FileLength);
						suaNotification(percent);
					}
					num++;
				} else
					break;
			}
			raf.close();
			Log.i("-------->", downLoadFileLength + "/" + FileLength);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) { // also no input stream when the connection failed
			e.printStackTrace();
			return;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The finally block also runs after the returns in the catch blocks, so every path
			// ends in either the install or the failure notice. Success needs the byte count to
			// equal the reported length and the signature check to pass.
			if (downLoadFileLength == FileLength
					&& hasSameSignature(getPath() + str)) {
				Log.i("UpdateService", "success");
				// 清除所有的通知
				manager.cancelAll();
				installSoftware(str);
			} else {
				// Reuses notification id 1, so the failure text replaces the progress display.
				String name = "下载失败";
				addNotification(name);
				Log.i("UpdateService", "fail");
			}
		}
	}

	/**
	 * 检查安装包与当前应用的包名和签名是否一致
	 * 
	 * @param archivePath
	 *            安装包路径
	 * @return
	 */
	private boolean hasSameSignature(String archivePath) {
		PackageManager pm = getPackageManager();
		// The archive is rejected if it cannot be parsed, names a different package, or carries no
		// signatures.
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || !packagename.equals(archive.packageName)
				|| archive.signatures == null
				|| archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(packagename,
					PackageManager.GET_SIGNATURES);
			Signature[] current = installed.signatures;
			// Arrays.equals compares element by element in order, so every signer must match in
			// the same position.
			return current != null && current.length > 0
					&& Arrays.equals(current, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取路径
	 * 
	 * @return
	 */
	private String getPath() {
		// If the preference is unset, the default "no" makes the file path the relative
		// "no/CTC_Driver.apk".
		String path = getApplication()
				.getSharedPreferences("KTC_Driver", MODE_PRIVATE)
				.getString("CTC_RECORD_PATH", "no");
		return path;
	}

}
