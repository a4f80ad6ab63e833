/*
 * Downloads one file over HTTP into a folder on external storage, reports progress, and on a
 * complete download opens it as an Android package. StartDownLoad runs the steps in order on the
 * caller's thread: CreateHttpConnet opens the connection and stream, AnalyseDownLoadInfo reads the
 * length and name, and MakeFilePaht opens the output file. A copy loop then writes the data and
 * feeds progress. The steps hand state to each other through fields, so one instance serves one
 * download at a time. StopDownLoad closes everything and deletes an incomplete file, and
 * ErrorStopDownLoad does that and logs a cause.
 */
package com.elrafen.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * http下载工具
 */
public class DownLoad {
	/**
	 * log 
	 */
	private static final String TAG = "DownLoad";

	/**
	 * http超时最大时间(ms)
	 */
	private int timeoutConnection = 5000;
	/**
	 * sdcard路径
	 */
	public String SDCardPath = "";
	/**
	 * 自定存贮路径
	 */
	public String FilePath = "";
	/**
	 * 自定存贮路径全称
	 */
	public String SaveFullPath = "";
	/**
	 * 下载文件名
	 */
	private String FileName = "";
	/**
	 * 下载文件总长(byte)
	 */
	private long TotalLenght = 0;
	/**
	 * 已下载文件长度(byte)
	 */
	private int CurrentLenght = 0;
	/**
	 * 下载任务是否被停止
	 */
	private boolean isStop = false;

	/**
	 * 保存文件
	 */
	public File SaveFile = null;
	/**
	 * http连接
	 */
	private HttpURLConnection httpConnection = null;
	/**
	 * 输入流
	 */
	private InputStream inputStream = null;
	/**
	 * 文件流
	 */
	private FileOutputStream fostream = null;

	IDownLoadProgress m_DownLoadProgress;// 回传下载进度

	private Context context;

	// 下载进度回调接口
	public interface IDownLoadProgress {
		/**
		 * nPercent runs 0 to 100; progress is text such as "51200/204800".
		 */
		void onUpdate(int nPercent, String progress);// 下载回调
	}

	/**
	 * 构造函数
	 */
	public DownLoad(Context context, IDownLoadProgress DownLoadProgress) {
		this.context = context;
		m_DownLoadProgress = DownLoadProgress;
	}

	/**
	 * 创建http连接流
	 */
	public boolean CreateHttpConnet(URL url) throws IOException {
		boolean state = false;
		// 连接
		httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(timeoutConnection);
		// 获取流
		inputStream = httpConnection.getInputStream();
		httpConnection.connect();
		if (httpConnection.getResponseCode() < 1000) {
			state = true;
		}
		return state;
	}

	/**
	 * 分析下载信息
	 */
	public boolean AnalyseDownLoadInfo() {
		boolean state = false;
		// 获取数据流长度
		TotalLenght = httpConnection.getContentLength();
		Log.d(TAG, "下载文件长度-" + TotalLenght);
		// 无效连接
		if (TotalLenght <= 0) {
			return false;
		}
		// 获取文件名
		FileName = getFileName(httpConnection);
		Log.d(TAG, "下载文件名-" + FileName);
		// 有文件名即视为有效，否则判断是否为apk文件
		if (FileName != null && !FileName.equals("")) {
			state = true;
		} else {
			String tmpFileName = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length());
			tmpFileName = tmpFileName.toLowerCase();
			if (tmpFileName.equals("apk")) {
				state = true;
			}
		}
		return state;
	}

	/**
	 * 获取SD卡剩余空间
	 */
	public static long getSdCardSurplusSize(String Path) {
		StatFs statFs = new StatFs(Path);
		// 获取每个block大小，单位byte
		long blocSize = statFs.getBlockSize();
		// 获取可用block的数量
		long availaBlock = statFs.getAvailableBlocks();
		// 获取SDCard可用空间，单位byte
		long SurplusSize = availaBlock * blocSize;
		return SurplusSize;
	}

	/**
	 * 获取SD卡
	 */
	public static String getSdCardPath() {
		boolean exist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (exist && Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * 创建保存文件路径
	 */
	public boolean MakeFilePaht() {
		boolean state = false;
		// 获取SD卡根目录
		SDCardPath = getSdCardPath();
		if (SDCardPath != null && !SDCardPath.equals("")) {
			// 生成文件路径
			SaveFullPath = SDCardPath + "/" + FilePath + "/" + FileName;
		}
		// 自定义保存路径转化为文件
		final File file = new File(SDCardPath + "/" + FilePath);
		// 判断路径是否存在
		if (file.exists() || file.mkdirs()) {
			state = true;
			// 创建保存文件
			SaveFile = new File(SaveFullPath);
			if (SaveFile != null) {
				try {
					// FileOutputStream truncates any existing file at this path.
					fostream = new FileOutputStream(SaveFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				state = false;
			}
		}
		return state;
	}

	/**
	 * 开始下载
	 */
	public boolean StartDownLoad(String URLPath, String FilePath) {
		boolean state = false;// 下载结果
		try {
			if (URLPath == null || FilePath == null || URLPath.equals("") || FilePath.equals("")) {
				ErrorStopDownLoad(0);
				return false;
			}
			URL url = new URL(URLPath);
			this.FilePath = FilePath;
			// 创建http连接流
			if (!CreateHttpConnet(url)) {
				ErrorStopDownLoad(1);// 连接流错误
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorStopDownLoad(1);// 连接流错误
			return false;
		}
		// 分析下载信息
		if (!AnalyseDownLoadInfo()) {
			ErrorStopDownLoad(2);// 正确下载信息错误
			return false;
		}
		// 创建保存文件
		if (!MakeFilePaht()) {
			ErrorStopDownLoad(4);
			return false;
		}
		// 开始下载
		while (!isStop && inputStream != null && fostream != null) {
			byte[] buffer = new byte[1024];
			int numRead = 0;
			try {
				numRead = inputStream.read(buffer);
				// read returns -1 at end of stream; zero is treated as the end too.
				if (numRead <= 0) {
					// 下载完成
					break;
				}
				fostream.write(buffer, 0, numRead);
			} catch (IOException ex) {
				// ErrorStopDownLoad nulls the streams, so the while condition ends the loop on its
				// next check.
				ErrorStopDownLoad(5);
			}
			// 更新进度
			if (TotalLenght != 0) {
				CurrentLenght += numRead;
				// The 100L keeps the product in long; e.g. 51200 of 204800 bytes gives 25.
				int nperent = (int) (CurrentLenght * 100L / TotalLenght);
				if (m_DownLoadProgress != null) {
					m_DownLoadProgress.onUpdate(nperent, CurrentLenght + "/" + TotalLenght);
				}
			}
		}
		StopDownLoad();
		// StopDownLoad has already deleted the file when the counts differ, so only a complete
		// download is opened and returns true.
		if (CurrentLenght == TotalLenght) {
			openFile(SaveFullPath);
			state = true;
		}
		return state;
	}

	/**
	 * 停止下载
	 */
	public void StopDownLoad() {
		isStop = true;
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		try {
			if (fostream != null) {
				fostream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when closing threw, so an incomplete file is removed either way.
			if (SaveFile != null && CurrentLenght != TotalLenght) {
				SaveFile.delete();
			}
			// 清空对象，便于回收
			httpConnection = null;
			fostream = null;
			inputStream = null;
		}

	}

	/**
	 * 下载失败
	 */
	protected void ErrorStopDownLoad(int nCase) {
		StopDownLoad();
		switch (nCase) {
		case 0:// 错误0：下载路径配置错误
			Log.d(TAG, "下载路径配置错误！");
			break;
		case 1:// 错误1：创建http连接失败
			Log.d(TAG, "创建下载链接失败！");
			break;
		case 2:// 错误2：http下载信息错误
			Log.d(TAG, "获取下载信息失败！");
			break;
		case 3:// 错误3：sdcard检测失败
			Log.d(TAG, "SDCARD检测失败！");
			break;
		case 4:// 错误4：创建保存路径错误
			Log.d(TAG, "创建保存路径接失败！");
			break;
		case 5:// 错误5：数据写入错误
			Log.d(TAG, "下载数据失败！");
			break;
		default:
			Log.d(TAG, "未知错误！");
		}
	}

	/**
	 * 获取文件名
	 */
	private String getFileName(HttpURLConnection conn) {
		// Takes the text after the URL's last '/'; e.g. a URL ending in "/d/app.apk" gives
		// "app.apk".
		String filename = conn.getURL().toString().substring(conn.getURL().toString().lastIndexOf('/') + 1);
		if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				// A null value marks the end of the header list.
				if (mine == null)
					break;
				if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					// The value is lowercased before matching, so the name comes back lowercased
					// with any quotes kept: attachment; filename="App.apk" yields "app.apk" still
					// in quotes.
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find())
						return stripPath(m.group(1));
				}
			}
		}
		return stripPath(filename);
	}

	/**
	 * 只保留文件名部分，去掉目录
	 */
	private static String stripPath(String name) {
		if (name == null) {
			return null;
		}
		// Keeps the part after the last '/' or '\', e.g. "x/../b.apk" gives "b.apk"; a bare "." or
		// ".." becomes empty, which AnalyseDownLoadInfo rejects.
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		String trimmed = base.trim();
		if (".".equals(trimmed) || "..".equals(trimmed)) {
			return "";
		}
		return base;
	}

	/**
	 * 打开文件
	 */
	private void openFile(String fileName) {
		Intent intent = new Intent();
		// The flag lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(new File(fileName)), type);
		context.startActivity(intent);
	}
}
