/*
 * Collects device facts in build: a device ID or stored UUID, the SIM operator, network type,
 * screen size and an IPv4 address. As a BroadcastReceiver it then refreshes the network type and
 * IP on each broadcast it receives. When the network goes from unavailable to available, it sends
 * a notify intent through App. The constructor is protected, and build must run before the getters
 * return anything beyond the Build fields.
 */
package elmevan.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class PhoneInfo extends BroadcastReceiver {

	private final String		KEY_BRAND		= "brand";
	private final String		KEY_MODEL		= "model";
	private final String		KEY_CPU			= "cpu";
	private final String		KEY_DEVICE_ID	= "device";
	private final String		KEY_SDK			= "sdk";
	private final String		KEY_MEMORY		= "memory";
	private final String		KEY_NETWORK		= "network";

	private final String		brand			= Build.BRAND;
	private final String		model			= Build.MODEL;
	private final String		cpu				= Build.CPU_ABI;

	private final int			sdk				= Build.VERSION.SDK_INT;
	private String				deviceId;
	/**
	 * -1 means no active network; isNetworkAvailable tests for exactly this value.
	 */
	private int					networkType		= -1;
	private int					screenWidth;
	private int					screenHeight;
	private String				hostIp;
	private String				simOperator;

	public final static String	ACTION_TYPE		= "elmevan.system.PhoneInfo.notification";

	/**
	 * getOperator matches a SIM operator code by prefix against each constant's codes, in
	 * declaration order.
	 */
	public static enum NetworkOperator {
		CHINA_MOBILE {
			final String[]	code	= { "46000", "46002" };

			@Override
			public String[] code() {
				return code;
			}
		},
		CHINA_UNICOM {
			final String[]	code	= { "46001" };

			@Override
			public String[] code() {
				return code;
			}
		},
		CHINA_TELECOM {
			final String[]	code	= { "46003" };

			@Override
			public String[] code() {
				return code;
			}
		},
		/**
		 * Its single empty prefix matches any string, and since it is declared last, every
		 * specific operator is tried before it.
		 */
		OTHER {
			final String[]	code	= { "" };

			@Override
			public String[] code() {
				return code;
			}
		};
		public abstract String[] code();
	}

	protected PhoneInfo() {}

	protected void build(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Reading the ID can throw SecurityException without the phone-state permission;
			// execution then falls through to the UUID below.
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(deviceId))
			deviceId = createAppUUID(context);
		simOperator = tm.getSimOperator();
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		// Stores a ConnectivityManager TYPE_ constant, or -1 when there is no active network.
		networkType = info == null ? -1 : info.getType();
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		hostIp = getHostIP();
	}

	/**
	 * Scans every interface and takes the first address on each that is neither IPv6 nor
	 * 127.0.0.1. Because break leaves only the inner loop, a later interface's match overwrites an
	 * earlier one, so the last qualifying interface wins. Returns null when nothing qualifies or a
	 * SocketException occurs.
	 */
	private final String getHostIP() {
		String hostIp = null;
		try {
			final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				final NetworkInterface ni = nis.nextElement();
				final Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					final InetAddress inetAddress = ias.nextElement();
					if (!(inetAddress instanceof Inet6Address)) {
						final String ip = inetAddress.getHostAddress();
						if (!"127.0.0.1".equals(ip)) {
							hostIp = inetAddress.getHostAddress();
							break;
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return hostIp;
	}

	public String getIp() {
		// Falls back to the loopback string when build or onReceive found no address.
		return TextUtils.isEmpty(hostIp) ? "127.0.0.1" : hostIp;
	}

	public long[] updateMemoryInfo() {
		// Integer division truncates to whole megabytes: 3,000,000 bytes becomes 2929 KB, then 2
		// MB.
		final long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
		final long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		final long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		ELog.i("Memory:Free(" + free + "MB) Total(" + total + "MB) Max(" + max + "MB)");
		return new long[] { free, total, max };
	}

	public NetworkOperator getOperator() {
		// Uses the SIM operator code (MCC+MNC) read in build().
		final String operatorCode = simOperator == null ? "" : simOperator;
		for (NetworkOperator networkOperator : NetworkOperator.values()) {
			final String[] code = networkOperator.code();
			for (String prefix : code)
				if (operatorCode.startsWith(prefix))
					return networkOperator;
		}
		return NetworkOperator.OTHER;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		try {
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			// After reporting the error, info stays null, so the network is recorded below as
			// unavailable.
			MobclickAgent.reportError(context,
					new StringBuilder().append(this.getClass().getName()).append('\n').append(toString())
							.append('\n').append("\tonReceive() Line:115 Exception:").append(e.getMessage())
							.toString());
		}
		// The state is captured before networkType changes so the transition can be detected.
		// Going from -1 to TYPE_WIFI gives false then true and sends the broadcast; losing the
		// network sends nothing.
		final boolean beforeNetWorkState = isNetworkAvailable();
		networkType = info == null ? -1 : info.getType();
		hostIp = getHostIP();
		final boolean currentNetWorkState = isNetworkAvailable();
		if (!beforeNetWorkState && currentNetWorkState)
			App.broadcast.sendBroadcast(App.createNotifyIntent(ACTION_TYPE));
	}

	@Override
	public String toString() {
		// Stays empty if building the JSON throws; org.json drops a key whose value is null, so a
		// null deviceId is left out.
		String s = "";
		try {
			final long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
			final long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
			final long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
			final JSONObject root = new JSONObject();
			root.put(KEY_BRAND, brand);
			root.put(KEY_MODEL, model);
			root.put(KEY_CPU, cpu);
			root.put(KEY_DEVICE_ID, deviceId);
			root.put(KEY_SDK, sdk + "(" + Build.VERSION.RELEASE + ")");
			root.put(KEY_MEMORY, free + "/" + total + "/" + max);

			root.put(KEY_NETWORK, networkType);
			s = root.toString();
		} catch (Exception e) {
		}
		return s;
	}

	public boolean isNetworkAvailable() {
		return networkType != -1;
	}

	public boolean isWifi() {
		return networkType == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Counts the plain mobile type and four mobile subtypes as mobile.
	 */
	public boolean isMobile() {
		return networkType == ConnectivityManager.TYPE_MOBILE
				|| networkType == ConnectivityManager.TYPE_MOBILE_DUN
				|| networkType == ConnectivityManager.TYPE_MOBILE_HIPRI
				|| networkType == ConnectivityManager.TYPE_MOBILE_MMS
				|| networkType == ConnectivityManager.TYPE_MOBILE_SUPL;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getCpu() {
		return cpu;
	}

	public int getSdk() {
		return sdk;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public static String createAppUUID(Context context) {
		// Stored as uuid in the app's files directory, so the same ID is reread on every later run
		// until that file is removed.
		final File installation = new File(context.getFilesDir(), "uuid");
		try {
			if (!installation.exists())
				writeInstallationFile(installation);
			return readInstallationFile(installation);
		} catch (Exception e) {
			// Wraps checked failures so callers such as build do not need to handle them.
			throw new RuntimeException(e);
		}
	}

	private static String readInstallationFile(File installation) throws IOException {
		final RandomAccessFile f = new RandomAccessFile(installation, "r");
		final byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decodes with the platform default charset, matching the default-charset getBytes used
		// when writing; a UUID string is ASCII, so it round-trips unchanged.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		final FileOutputStream out = new FileOutputStream(installation);
		final String id = UUID.randomUUID().toString();
		try {
			try {
				out.write(id.getBytes());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Deleting a partly written file means the next call recreates it instead of reading a
			// truncated ID.
			installation.delete();
			throw e;
		}
	}

}
