package com.tornelio.dalingjie.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步完成后由 DownLoadHronization 启动：在后台线程把已同步的名片模版图片预先下载到图片缓存，完成后自行停止。
 */
public class MSYService extends Service {

	/** 模版图片地址前缀，与我的名片页显示模版时一致 */
	private static final String TEMPLATE_IMAGE_HOST = "http://api.cardapp.example/";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadTemplateImages();
				// 只在这是最后一次启动时停止
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 逐个取模版图片放入缓存 */
	private void loadTemplateImages() {
		for (HashMap<String, Object> row : DataBaseDao.getInstance(this).getTemplateData()) {
			Map mapData = JsonUtil.jsonStrToMap("" + row.get("jsondata"));
			Object templateImg = mapData.get("template_img");
			if (templateImg != null && StringUtil.isNotBlank(templateImg.toString())) {
				ImageLoader.getInstance().loadImageSync(TEMPLATE_IMAGE_HOST + templateImg, MSYApplication.templateOptions);
			}
		}
	}
}
