/*
 * Defines shared string keys and negative integer handler codes as interface constants; interface
 * fields are implicitly static and final, so any referencing class receives them as compile-time
 * values.
 */
package elmevan.system;

public interface CommonParams {

	/**
	 * Code that compares keys sees only the string values, so two constants sharing a value would
	 * collide; every value listed here is distinct.
	 */
	public final static String	KEY_ID				= "id";
	public final static String	KEY_PARENT_ID		= "pid";
	public final static String	KEY_LIST			= "list";
	public final static String	KEY_DATA			= "data";
	public final static String	KEY_TITLE			= "title";
	public final static String	KEY_CONTENT			= "content";
	public final static String	KEY_URL				= "url";
	public final static String	KEY_BUNDLE			= "bundle";
	public final static String	KEY_TAB				= "tab";
	public final static String	KEY_EVENT			= "event";
	public final static String	KEY_JSON			= "json";
	public final static String	KEY_ERROR			= "error";
	public final static String	KEY_CODE			= "code";
	public final static String	KEY_VALUE			= "value";
	public final static String	KEY_TYPE			= "type";
	/**
	 * The value is the shorter add_back, so the string does not spell out the constant's name.
	 */
	public final static String	KEY_ADD_BACK_STACK	= "add_back";
	/**
	 * These five keys are numbered generic slots and carry no meaning beyond their order.
	 */
	public final static String	KEY_PARAM_1			= "param1";
	public final static String	KEY_PARAM_2			= "param2";
	public final static String	KEY_PARAM_3			= "param3";
	public final static String	KEY_PARAM_4			= "param4";
	public final static String	KEY_PARAM_5			= "param5";
	public final static String	KEY_RESULT			= "result";
	public final static String	KEY_FRAGMENT		= "fragment";
	public final static String	KEY_SHARE			= "share";
	public final static String	KEY_STATE			= "state";
	public final static String	KEY_ACTION_TYPE		= "action_type";
	public final static String	KEY_FULLSCREEN		= "fullscreen";
	public final static String	KEY_INDEX			= "index";
	public final static String	KEY_LOCATION		= "location";
	public final static String	KEY_SOURCE_FILE		= "source_file";
	public final static String	KEY_COUNTRY_ID		= "country_id";
	public final static String	KEY_CITY_ID			= "city_id";

	/**
	 * The handler codes are all negative and distinct, running from -1 to -3.
	 */
	public final static int		HANDLER_TOAST			= -1;
	public final static int		HANDLER_UPDATE			= -2;

	public final static int		HANDLER_TOKEN_INVALID	= -3;

}
