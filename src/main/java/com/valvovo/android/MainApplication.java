package com.valvovo.android;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.valvovo.android.utils.Directories;
import com.valvovo.android.utils.ImageHelper;
import com.valvovo.android.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up, once per process, what the screens use without setting up: the image loader, the toast
 * context, push, the photo folder and the messages of image saves.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ToastUtils.init(this);
		JPushInterface.init(this);
		Directories.init();

		ImageHelper.addErrorMsg(ImageHelper.OK, getString(R.string.save_ok));
		ImageHelper.addErrorMsg(ImageHelper.ERROR_FETCH, getString(R.string.error_fetch));
		ImageHelper.addErrorMsg(ImageHelper.ERROR_SDCARD, getString(R.string.error_sdcard_full));
	}
}
