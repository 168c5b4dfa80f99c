/*
 * Base class for authorization, profile and sharing adapters for the three platforms in Type.
 * create loads the concrete class by reflection from the class path set on the Type constant,
 * builds it through its PlatformListener constructor, and records the type. Subclasses implement
 * authorize, the profile task, share and onActivityResult, and fill the uid, token, expiry and
 * profile fields that the getters expose.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;

public abstract class PlatformAdapter implements Platform{
	public static final int MAX_SHARE_CONTENT_SIZE = 40;
	public static final int MAX_SHARE_TITLE_SIZE = 30;
	
	public static final int ACTION_AUTHORIZE = 0;
	public static final int ACTION_OBTAIN_USERINFO = 1;
	public static final int ACTION_SHARE = 2;
	
	public static final int MODE_SHARE_WEB = 0;
	public static final int MODE_SHARE_IMAGE = 1;
	
	public static final int SHARE_IMAGE_MAX_SIZE = -1;
	

	/**
	 * Each constant keeps its own mutable class path, so setClassPath must be called on a constant
	 * before create is used with it; value returns 1, 2 or 3.
	 */
	public enum Type{
		WEIBO {
			// Declared inside the constant's body, so each constant holds a separate value that
			// lasts as long as the enum itself.
			private String classPath;

			@Override
			public void setClassPath(String classPath) {
				this.classPath = classPath;
			}
			
			@Override
			protected String getClassPath() {
				return classPath;
			}

			@Override
			public int value() {
				return 1;
			}
		},
		
		QQ {
			private String classPath;

			@Override
			public void setClassPath(String classPath) {
				this.classPath = classPath;
			}

			@Override
			protected String getClassPath() {
				return classPath;
			}

			@Override
			public int value() {
				return 2;
			}
		},
		
		WEIXIN {
			private String classPath;

			@Override
			public void setClassPath(String classPath) {
				this.classPath = classPath;
			}
			
			@Override
			protected String getClassPath() {
				return classPath;
			}

			@Override
			public int value() {
				return 3;
			}
		};

		public abstract void setClassPath(String classPath);
		protected abstract String getClassPath();
		
		public abstract int value();
	}
	
	/*
	 * 返回状态码
	 * */
	public static final int RESP_COMPLETE = 1;/* 完成回调 */
	public static final int RESP_CANCEL = 2;/* 取消 */
	public static final int RESP_DENIED = 3;/* 拒绝 */
	
	public enum MessageType{
		TEXT,
		IMAGE_ONLY,
		TEXT_IMAGE,
		VIDEO
	}
	
	
	protected String errConnection, errVerification;
	protected PlatformListener listener;
	protected long expires;
	protected String uid, nickname, accessToken, jsonInfo, avatarUrl;
	protected int gender, action;
	protected Type type;
	
	public PlatformAdapter(PlatformListener listener) {
		super();
		this.listener = listener;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpires() {
		return expires;
	}
	
	public void setExpires(long expires) {
		this.expires = expires;
	}
	
	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		this.jsonInfo = jsonInfo;
	}
	
	public String getNickname() {
		return nickname;
	}

	public int getGender() {
		return gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public Type getType() {
		return type;
	}

	public int getAction() {
		return action;
	}

	public String getErrConnection() {
		return errConnection;
	}

	public void setErrConnection(String errConnection) {
		this.errConnection = errConnection;
	}

	public String getErrVerification() {
		return errVerification;
	}

	public void setErrVerification(String errVerification) {
		this.errVerification = errVerification;
	}
	
	/**
	 * Empty by default; subclasses may override it to handle an incoming Intent.
	 */
	public void handlerIntent(Intent intent) {
		
	}
	
	/* 通过反射按平台类型的类路径创建适配器实例 */
	public static PlatformAdapter create(PlatformListener listener, Type type) {
		PlatformAdapter adapter = null;
		try {
			// If no class path was set, Class.forName receives null and throws. Any exception here
			// makes create return null, so callers must check the result.
			Class<?> cls = Class.forName(type.getClassPath());

			// The concrete class must be public and have a public constructor taking only a
			// PlatformListener, because getConstructor finds only public constructors.
			Constructor<?> con = cls.getConstructor(PlatformListener.class);

			adapter = (PlatformAdapter) con.newInstance(listener);
			// type is assigned after construction, so it is still null while the subclass
			// constructor runs.
			adapter.type = type;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return adapter;
	}
	
	public abstract void shareInit(Activity context);
	public abstract void authorize(Activity context);
	public abstract Runnable getUserProfileTask();
	public abstract boolean isInstall();
	
	public abstract void share(Context context, ShareData data, int action) throws Exception;
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
