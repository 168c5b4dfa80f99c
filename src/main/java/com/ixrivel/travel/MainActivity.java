package com.ixrivel.travel;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.im.EMController;
import com.ixrivel.tehui.mall.TehuiMallFragment;
import com.ixrivel.travel.account.center.UserCenterFragment;
import com.ixrivel.travel.destination.DestinationsFragment;
import com.ixrivel.travel.index.IndexFragment;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.shine.ShineIndexFragment;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.CommonParams;
import elmevan.system.VersionManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Hosts the five bottom-tab fragments. The FRAGMENT_* constants are the indexes into tabs, so they
 * must stay in step with the order in which onCreate adds the buttons.
 */
public class MainActivity extends BaseActivity implements CommonParams, View.OnClickListener {

	/** 首页Fragment */
	public static final int FRAGMENT_HOME = 0;
	/** 晒Fragment */
	public static final int FRAGMENT_SHINE = 1;
	/** 目的地Fragment */
	public static final int FRAGMENT_DESTINATION = 2;
	/** 特惠Fragment */
	public static final int FRAGMENT_TEHUI = 3;
	/** 个人中心Fragment */
	public static final int FRAGMENT_USER = 4;

	/** 当前Fragment */
	public int currentFragment;
	/** 底部的导航按钮存放集合 */
	private final ArrayList<TabReference> tabs = new ArrayList<TabReference>(
			5);

	private View containerTabs;
	private int colorNormal, colorHighlight;
	private View viewNewMessage;
	private BaseFragment fragHome;

	// 用户选择按两次back键退出
	private long exitTime = 0;

	/**
	 * Refreshes the unread badge only for the four listed action types; any other action_type on
	 * this broadcast is ignored.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionType = intent.getStringExtra("action_type");
			if ("update_unread_count".equals(actionType)
					|| "elmevan.push.NOTIFICATION".equals(actionType)
					|| "elmevan.push.CANCEL_NOTIFICATION"
							.equals(actionType)
					|| "elmevan.push.UPDATE".equals(actionType)) {
				updateUnreadMessage();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		 NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);
		final Resources res = getResources();
		colorNormal = res.getColor(R.color.text_grey_dark);
		colorHighlight = res.getColor(R.color.background);

		viewNewMessage = findViewById(R.id.new_message);

		// Each of the five tabs gets a fifth of the screen width by integer division, e.g. 1080 px
		// gives 216 px per tab and 1082 px also gives 216.
		final int width = res.getDisplayMetrics().widthPixels / 5;
		fragHome = new IndexFragment();
		containerTabs = findViewById(R.id.container);
		containerTabs.setOnTouchListener(onTabContainerTouchListener);

		// Buttons are added home, shine, destination, mall, user to match
		// FRAGMENT_HOME..FRAGMENT_USER; switchFragment, onClick and onStart look tabs up by those
		// constants.
		Button tab = (Button) findViewById(R.id.home);
		tab.setOnClickListener(this);
		ViewGroup.LayoutParams params = tab.getLayoutParams();
		params.width = width;
		tab.setLayoutParams(params);
		tabs.add(new TabReference(tab));

		tab = (Button) findViewById(R.id.shine);
		tab.setOnClickListener(this);
		params = tab.getLayoutParams();
		params.width = width;
		tab.setLayoutParams(params);
		tabs.add(new TabReference(tab));

		tab = (Button) findViewById(R.id.destination);
		tab.setOnClickListener(this);
		params = tab.getLayoutParams();
		params.width = width;
		tab.setLayoutParams(params);
		tabs.add(new TabReference(tab));

		tab = (Button) findViewById(R.id.mall);
		tab.setOnClickListener(this);
		params = tab.getLayoutParams();
		params.width = width;
		tab.setLayoutParams(params);
		tabs.add(new TabReference(tab));

		tab = (Button) findViewById(R.id.user);
		tab.setOnClickListener(this);
		params = tab.getLayoutParams();
		params.width = width;
		tab.setLayoutParams(params);
		tabs.add(new TabReference(tab));
		// On a fresh start the tab comes from the "fragment" extra (home when absent); on restore
		// only the highlight is rebuilt from the saved index.
		if (savedInstanceState == null) {
			int fragment = getIntent().getIntExtra("fragment", 0);
			switchFragment(fragment, getSwitchParams(getIntent(), fragment));
		} else {
			int fragment = savedInstanceState.getInt("fragment");
			for (int i = 0; i < tabs.size(); i++) {
				updateTabState(i, i == fragment);
			}
		}
		checkVersion();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		App.broadcast.registerReceiver(receiver,
				new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
	}

	@Override
	protected void onDestroy() {
		App.broadcast.unregisterReceiver(receiver);

		super.onDestroy();
	}

	/**
	 * 检查版本更新
	 */
	private void checkVersion() {
		if (App.PHONE.isNetworkAvailable()) {
			VersionManager vm = new VersionManager(this, false, null);
			vm.checkUpdate();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("fragment", currentFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Intents without a "fragment" extra change nothing. The FRAGMENT_SHINE fallback applies
		// only when the extra exists but is not an int. Push data is handled before the switch.
		if (intent.hasExtra("fragment")) {
			final int fragment = intent.getIntExtra("fragment",
					FRAGMENT_SHINE);
			PushMessageHandlerImpl.handlePushIntentData(getApplicationContext(), intent);
			switchFragment(fragment, getSwitchParams(intent, fragment));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateUnreadMessage();
		// The user tab label follows login state and is reset on every start, since login can
		// change while the activity is stopped.
		if (App.SELF != null) {
			tabs.get(FRAGMENT_USER).tab.setText(R.string.me);
		} else {
			tabs.get(FRAGMENT_USER).tab.setText(R.string.user_center);
		}
	}

	/**
	 * 更新底部导航按钮的选中状态和文字颜色
	 * 
	 * @param index
	 *            需要改变状态的导航按钮
	 * @param isSelected
	 *            是否被选中
	 */
	private void updateTabState(int index, boolean isSelected) {
		Button tab = tabs.get(index).tab;
		tab.setSelected(isSelected);
		tab.setTextColor(isSelected ? colorHighlight : colorNormal);
	}

	/**
	 * 更新未读消息提示
	 */
	private void updateUnreadMessage() {
		// 聊天未读消息
		int count = App.SELF == null ? 0 : EMController
				.getUnreadMessagesCount();
		// 系统消息
		if (count == 0)
			count = App.SELF == null ? 0 : App.SELF.getUnReadNum();
		// Sources are tried in order: chat, system messages, then pending notifications. The first
		// non-zero count wins, and it only decides visibility.
		if (count == 0)
			count = PushMessageHandler.NOTIFICATIONS.size();

		// The badge stays hidden when logged out, even with notifications pending.
		if (App.SELF != null && count != 0)
			viewNewMessage.setVisibility(View.VISIBLE);
		else
			viewNewMessage.setVisibility(View.GONE);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param targetFragment
	 *            目标
	 * @param params
	 *            额外参数
	 */
	public void switchFragment(int targetFragment, Object... params) {
		// Home is created once in onCreate and held strongly. Other tabs are held by SoftReference
		// and rebuilt when collected, so their state can be lost under memory pressure. params[0]
		// is a Boolean refresh flag for home and an Integer sub-tab for shine and destination. An
		// index outside 0..4 throws from tabs.get.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragTransaction = fm.beginTransaction();
		BaseFragment frag = null;
		if (targetFragment == FRAGMENT_HOME) {
			frag = fragHome;
			IndexFragment hf = (IndexFragment) frag;
			if (params != null && params.length > 0
					&& params[0] instanceof Boolean) {
				hf.isRefresh = (Boolean) params[0];
			}
		} else {
			TabReference ref = tabs.get(targetFragment);
			if (ref.fragment == null || ref.fragment.get() == null) {
				if (targetFragment == FRAGMENT_SHINE) {
					ShineIndexFragment sf = new ShineIndexFragment();
					if (params != null && params.length > 0) {
						sf.switchTab((Integer) params[0]);
					}
					frag = sf;
				} else if (targetFragment == FRAGMENT_DESTINATION) {// 目的地界面
					DestinationsFragment df = new DestinationsFragment();
					// Destination falls back to item 0 when no params are given; a non-Integer
					// params[0] throws ClassCastException.
					df.setItemTo(params == null || params.length == 0 ? 0
							: (Integer) params[0]);
					frag = df;
				} else if (targetFragment == FRAGMENT_TEHUI) {// 特惠界面
					frag = new TehuiMallFragment();
				} else if (targetFragment == FRAGMENT_USER) {// 个人中心界面
					frag = new UserCenterFragment();
				}
				ref.fragment = new SoftReference<BaseFragment>(frag);
			} else {
				frag = ref.fragment.get();
				if (targetFragment == FRAGMENT_SHINE) {
					ShineIndexFragment sf = (ShineIndexFragment) frag;
					if (currentFragment == FRAGMENT_SHINE) {// 如果当前已经是该页面，则回到顶部
						sf.toTop();
					} else {// 否则切换到指定的子页
						if (params != null && params.length > 0) {
							sf.switchTab((Integer) params[0]);
						}
					}
				} else if (targetFragment == FRAGMENT_DESTINATION) {// 目的地

					DestinationsFragment df = (DestinationsFragment) frag;
					df.setItemTo(params == null || params.length == 0 ? 0
							: (Integer) params[0]);
				}
			}
		}
		// Replaces only when the target is not already shown. Re-selecting the visible tab leaves
		// the transaction uncommitted and keeps highlight and currentFragment.
		// commitAllowingStateLoss allows a switch after state is saved, e.g. from onNewIntent.
		if (frag != fm.findFragmentById(R.id.fragment_container)
				&& !frag.isAdded()) {
			fragTransaction.replace(R.id.fragment_container, frag)
					.commitAllowingStateLoss();
			for (int i = 0; i < tabs.size(); i++) {
				updateTabState(i, i == targetFragment);
			}
			currentFragment = targetFragment;
		}
	}

	/**
	 * The switchFragment params that start puts in the intent: the refresh flag for home, the
	 * sub-tab ("item") for shine and destination. Other intents give none.
	 */
	private static Object[] getSwitchParams(Intent intent, int fragment) {
		if (fragment == FRAGMENT_HOME && intent.hasExtra("req_update_data")) {
			return new Object[] { intent.getBooleanExtra("req_update_data", false) };
		} else if ((fragment == FRAGMENT_SHINE || fragment == FRAGMENT_DESTINATION)
				&& intent.hasExtra("item")) {
			return new Object[] { intent.getIntExtra("item", 0) };
		}
		return new Object[0];
	}

	/**
	 * Brings the main screen back to the front on tab fragment (one of FRAGMENT_*), closing the
	 * screens above it.
	 *
	 * @param item
	 *            sub-tab of shine or destination; null for their default
	 * @param isRefresh
	 *            whether home reloads its data
	 */
	public static void start(Context context, int fragment, Integer item,
			boolean isRefresh) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("fragment", fragment);
		if (item != null) {
			intent.putExtra("item", item.intValue());
		}
		intent.putExtra("req_update_data", isRefresh);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 底部导航条的点击事件
	 */
	@Override
	public void onClick(View view) {
		/* 埋点事件 */
		NBSEventTrace.onClickEvent(view);
		/* 埋点事件结束 */
		StatisticsBuilder statisticsBuilder;
		// Each tab switches first, then submits a navigation statistic tagged with a fixed label.
		if (view == tabs.get(FRAGMENT_SHINE).tab) {
			switchFragment(FRAGMENT_SHINE);
			statisticsBuilder = StatisticsBuilder.getIntstance()
					.homeNagvigationBar(getApplicationContext(), "shine");
			StatisticsBackstageExecutor
					.submitBackstageTask(statisticsBuilder);
		} else if (view == tabs.get(FRAGMENT_DESTINATION).tab) {// 目的地
			switchFragment(FRAGMENT_DESTINATION);
			statisticsBuilder = StatisticsBuilder.getIntstance()
					.homeNagvigationBar(getApplicationContext(), "dest");
			StatisticsBackstageExecutor
					.submitBackstageTask(statisticsBuilder);
		} else if (view == tabs.get(FRAGMENT_HOME).tab) { // 首页
			switchFragment(FRAGMENT_HOME);
			statisticsBuilder = StatisticsBuilder.getIntstance()
					.homeNagvigationBar(getApplicationContext(), "home");
			StatisticsBackstageExecutor
					.submitBackstageTask(statisticsBuilder);
		} else if (view == tabs.get(FRAGMENT_TEHUI).tab) {// 特惠
			switchFragment(FRAGMENT_TEHUI);
			statisticsBuilder = StatisticsBuilder.getIntstance()
					.homeNagvigationBar(getApplicationContext(), "tehui");
			StatisticsBackstageExecutor
					.submitBackstageTask(statisticsBuilder);
		} else if (view == tabs.get(FRAGMENT_USER).tab) {// 个人中心
			switchFragment(FRAGMENT_USER);
			statisticsBuilder = StatisticsBuilder.getIntstance()
					.homeNagvigationBar(getApplicationContext(), "self");
			StatisticsBackstageExecutor
					.submitBackstageTask(statisticsBuilder);
		}
	}

	/**
	 * 按两次退出
	 */
	@Override
	public void onBackPressed() {
		BaseFragment mainFragment = (BaseFragment) getFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// The visible fragment gets first chance to consume back.
		if (mainFragment != null && mainFragment.onBackPressed()) {
			return;
		} else {
			// exitTime starts at 0, so the first press always shows the toast; a second press
			// within 2000 ms finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast(R.string.confirm_exit, Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}

	/**
	 * Returning true consumes touches on the bar outside the buttons, so they do not reach views
	 * beneath it.
	 */
	private final View.OnTouchListener onTabContainerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			/* 埋点事件 */
			NBSEventTrace.onTouchEvent(v, event);
			/* 埋点事件结束 */
			return true;
		}
	};

	/** 统计时间 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * 将结果转发给当前Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the visible fragment instead of this activity; super handles them only
		// when no fragment is shown.
		Fragment currentFrag = getFragmentManager().findFragmentById(
				R.id.fragment_container);
		if (currentFrag != null) {
			currentFrag.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置tab条的显示和隐藏
	 * 
	 * @param visibility
	 *            View.VISIBLE或View.GONE
	 */
	public void setTabContainerVisibility(int visibility) {
		containerTabs.setVisibility(visibility);
	}

	/**
	 * Pairs a tab button with its fragment; fragment stays null until the tab is first opened, and
	 * home never fills it.
	 */
	private class TabReference {
		Button tab;
		SoftReference<BaseFragment> fragment;

		TabReference(Button tab) {
			this.tab = tab;
		}
	}

}
