/*
 * Shows a fading splash background, then runs two jobs on App.THREAD: a 2.5-second wait and a
 * start-up job that may clear cached tables and launches five data-fetch tasks. Each job waits at
 * a two-party CyclicBarrier once it finishes. When both have arrived, the barrier action
 * taskToHome opens FirstActivity and closes the splash. The home screen therefore appears no
 * earlier than the wait and no earlier than the fetch tasks' start calls returning. If a launcher
 * intent re-creates the splash on top of a running task, it closes at once and starts neither job.
 */
package com.ixrivel.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.ixrivel.tehui.list.ObtainFilterParamsTask;
import com.ixrivel.travel.account.setting.city.ObtainCitiesParamsTask;
import com.ixrivel.travel.data.condition.ObtainCommonParamsTask;
import com.ixrivel.travel.first.FirstActivity;
import com.ixrivel.travel.res.ObtainResourcesTask;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {

	/** 获取数据的线程通信栅栏 */
	private CyclicBarrier tasks;
	/** 最短停留时间 */
	protected final int waitInMillis = 2500;

	/**
	 * 跳转到首页
	 */
	private final Runnable taskToHome = new Runnable() {
		// Runs as the barrier action, on whichever pool thread reaches the barrier second.
		@Override
		public void run() {
			String version = Config.getGuideVersion();// 当前新功能引导页对应的版本号
			String Appversion = App.VERSION;// app当前版本号

			// A stored guide version equal to App.VERSION opens home with false. An empty or
			// different one sets the tip flag, stores the current version and passes true.
			if (!TextUtils.isEmpty(version) && version.equals(Appversion)) {
				// 版本匹配
				FirstActivity.start(SplashActivity.this, 0, false);
			} else {
				// 版本不匹配，记录当前版本
				Config.setShineTopicTipShow(true);
				Config.setGuideVersion(BaseApplication.VERSION);
				FirstActivity.start(SplashActivity.this, 0, true);
			}
			// Removes the splash so navigating back from home does not return to it.
			finish();
		}
	};

	/**
	 * 等待线程
	 */
	private final Runnable taskWait = new Runnable() {
		@Override
		public void run() {
			try {
				// Sets the minimum splash time, even when the fetch job returns sooner.
				TimeUnit.MILLISECONDS.sleep(waitInMillis);
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
	};

	/**
	 * 初始化所有基础请求
	 */
	private final Runnable taskInit = new Runnable() {

		@Override
		public void run() {
			String version = Config.getGuideVersion();
			// Old cache tables are cleared only when a stored version exists and differs. On first
			// launch the stored version is empty, so nothing is cleared.
			if (!TextUtils.isEmpty(version) && !version.equals(App.VERSION)) {
				try {
					// 清除缓存时保留的id
					String[] cleartables = {
							"self", "configpoitype"
					};
					Cache.deleteExcludeId(cleartables, App.DB);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// 获取server时间
			new ObtainServerTimeTask().start();
			// 获取筛选数据
			new ObtainFilterParamsTask().start();
			// 获取定制条件数据
			new ObtainCommonParamsTask().start();
			// 获取城市数据
			new ObtainCitiesParamsTask().start();
			// 获取一些基础资源参数
			new ObtainResourcesTask().start();
		}
	};

	/**
	 * 任务，执行完成后在栅栏处等待
	 */
	private class Task implements Runnable {

		private Runnable reference;

		Task(Runnable run) {
			reference = run;
		}

		@Override
		public void run() {
			reference.run();
			try {
				// Blocks until the other Task arrives, so whichever job ends last triggers
				// taskToHome.
				tasks.await();
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final Animation animFadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		animFadeIn.setDuration(1500);
		final FrameLayout view = new FrameLayout(this);

		view.setBackgroundResource(R.drawable.splash);
		view.startAnimation(animFadeIn);

		super.onCreate(savedInstanceState);
		// Non-root plus a launcher MAIN intent means the app already has a task, so the splash
		// closes and the existing task shows.
		if (!isTaskRoot()) { // 判断当前activity是不是所在任务栈的根
			final Intent mainIntent = getIntent();
			final String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		setContentView(view);
		// The party count 2 matches the two Tasks submitted below; adding a job means raising it,
		// otherwise the barrier trips early.
		tasks = new CyclicBarrier(2, taskToHome);
		App.THREAD.execute(new Task(taskWait));
		App.THREAD.execute(new Task(taskInit));

	}

	/**
	 * Empty so back presses cannot dismiss the splash before the barrier navigates away.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		EMChatManager.getInstance().activityResumed();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	/** 显示提示信息 */
	@Override
	public boolean handleMessage(Message msg) {
		// Only what == 0 is shown, and its obj must be a String.
		if (!isDestroyed && msg.what == 0) {
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
		}
		return true;
	}

}
