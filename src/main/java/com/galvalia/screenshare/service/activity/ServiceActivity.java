package com.galvalia.screenshare.service.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.a.a.a.n;
import com.galvalia.screenshare.service.ServiceApplication;

import unnamed.CrashHandler;

/**
 * 界面基类：设置未捕获异常处理器，并记录应用前台状态。
 */
public class ServiceActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 捕获所有未捕获异常的类
		CrashHandler crashHandler = new CrashHandler(this);
		// This replaces the process-wide default handler each time any activity is created.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		n.a().a((Context) this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ServiceApplication.init must have created the instance before any activity starts.
		ServiceApplication.instance.setForeground(true);
		n.a().a(this);
	}

	@Override
	protected void onStop() {
		// Foreground is cleared before super.onStop runs.
		ServiceApplication.instance.setForeground(false);
		n.a().b(this);
		super.onStop();
	}

}
