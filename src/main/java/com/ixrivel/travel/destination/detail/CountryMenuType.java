/*
 * Maps the menu type strings found in country data to the drawable for each menu icon. Each
 * constant pairs a type key with an icon, and getMenuIconResId compares the key case-sensitively
 * against the constants in turn.
 */
package com.ixrivel.travel.destination.detail;

import com.ixrivel.travel.R;

public enum CountryMenuType {
	/**
	 * The key for this constant is the plural "customs", not the constant's name.
	 */
	CUSTOM {
		
		@Override
		public String getType() {
			return "customs";
		}

		@Override
		public int getIconResId() {
			return R.drawable.icon_destination_country_local;
		}
	},
	SECURITY {
		
		@Override
		public String getType() {
			return "security";
		}

		@Override
		public int getIconResId() {
			return R.drawable.icon_destination_country_security;
		}
	},
	HEALTHY {
		
		@Override
		public String getType() {
			return "healthy";
		}

		@Override
		public int getIconResId() {
			return R.drawable.icon_destination_country_health;
		}
	},
	FESTIVAL {
		
		@Override
		public String getType() {
			return "festival";
		}

		@Override
		public int getIconResId() {
			return R.drawable.icon_destination_country_festival;
		}
	};
	
	public abstract String getType();
	public abstract int getIconResId();
	
	/**
	 * Returns 0 for null or unknown keys: e.g. "security" yields the security drawable, while
	 * "Security" or "visa" yields 0, which callers must treat as no icon.
	 */
	public static int getMenuIconResId(final String menuType) {
		if (menuType == null) {
			return 0;
		}
		
		if (CUSTOM.getType().equals(menuType)) {
			return CUSTOM.getIconResId();
		}
		
		if (SECURITY.getType().equals(menuType)) {
			return SECURITY.getIconResId();
		}
		
		if (HEALTHY.getType().equals(menuType)) {
			return HEALTHY.getIconResId();
		}
		
		if (FESTIVAL.getType().equals(menuType)) {
			return FESTIVAL.getIconResId();
		}
		
		return 0;
	}
}
