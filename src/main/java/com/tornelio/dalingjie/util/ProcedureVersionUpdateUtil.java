package com.tornelio.dalingjie.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tornelio.dalingjie.Configuration;
import com.tornelio.dalingjie.common.http.NetworkUtil;

/**
 * 程序版本检查与更新
 */
public class ProcedureVersionUpdateUtil {
	private static final String TAG = "ProcedureVersionUpdate";

	/**
	 * 获取服务器版本。应答：{"status":"1","version_code":"4","apk_url":"...","description":"..."}
	 * 
	 * @return {版本号, apk 下载地址, 更新说明}，失败或 status 不为 "1" 返回 null
	 */
	public static String[] getServerVersion(String url) {
		String data = NetworkUtil.getHttpContentStr(url);
		if (StringUtil.isBlank(data)) {
			return null;
		}
		Map<String, Object> map = JsonUtil.jsonStrToMap(data);
		if (map == null || !"1".equals("" + map.get("status"))) {
			return null;
		}
		return new String[] { toStr(map.get("version_code")), toStr(map.get("apk_url")), toStr(map.get("description")) };
	}

	private static String toStr(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 下载 apk 到 FILE_ROOT 并启动安装(在工作线程中调用)，进度显示在 progressDialog 上
	 * 
	 * @return 是否成功
	 */
	public static boolean downAndInstallApk(Context context, String apkUrl, String versionCode, ProgressDialog progressDialog) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			int total = conn.getContentLength();
			if (total > 0) {
				progressDialog.setMax(total);
			}
			File dir = new File(Configuration.FILE_ROOT);
			dir.mkdirs();
			File apkFile = new File(dir, "dalingjie_" + versionCode + ".apk");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[8192];
				int len;
				int done = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					progressDialog.setProgress(done);
				}
			} finally {
				out.close();
				in.close();
			}
			// 启动安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			Log.e(TAG, "下载安装 apk 失败: " + apkUrl, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
