package com.tornelio.dalingjie.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.tornelio.dalingjie.Configuration;

/**
 * 文件工具
 */
public class FileUtils {
	/** 日志文件名(在 FILE_ROOT 下) */
	private static final String LOG_FILE_NAME = "dalingjie_log.txt";

	/** 文件是否存在 */
	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** 追加一行带时间的日志，失败忽略 */
	public static synchronized void saveLogFile(String text) {
		Writer writer = null;
		try {
			File dir = new File(Configuration.FILE_ROOT);
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE_NAME), true), "UTF-8");
			writer.write(time + " " + text + "\n");
		} catch (Exception e) {
			// 写日志失败不影响业务
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
