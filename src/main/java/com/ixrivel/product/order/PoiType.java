/*
 * Maps product types between a string key, an int position and the app's icon and name resources.
 * Each constant overrides the three abstract accessors, and the two static get overloads turn a
 * key or an ordinal back into a constant, falling back to OTHER when nothing matches.
 */
package com.ixrivel.product.order;

import com.ixrivel.travel.R;

/**
 * Ordinal order matters because get(int) matches on ordinal(): VISA is 0, WIFI 1, INSURE 2,
 * LOCAL_PLAY 3, TRANSPORTATION_SERVICE 4, PLACE 5, TICKET_POI 6, SHOW 7, FLIGHT 8, PHONE_CARD 9,
 * HOTEL 10, FREE_TRAVEL 11 and OTHER 12. Inserting or reordering constants changes what stored
 * ints mean.
 */
public enum PoiType {
	VISA {
		@Override
		public String key() {
			return "visa";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_visa;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_visa;
		}
	},
	
	WIFI {
		@Override
		public String key() {
			return "wifi";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_wifi;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_wifi;
		}
	},

	INSURE {
		@Override
		public String key() {
			return "insurance";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_insure;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_insure;
		}
	},
	
	LOCAL_PLAY {
		@Override
		public String key() {
			return "local";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_local_play;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_local_play;
		}
	},
	
	TRANSPORTATION_SERVICE {
		@Override
		public String key() {
			return "shuttle";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_service;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_service;
		}
	},

	PLACE {
		@Override
		public String key() {
			return "place";
		}

		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_poi_place;
		}

		@Override
		public int nameResourceId() {
			return R.string.poi_type_place;
		}
	},

	TICKET_POI {
		@Override
		public String key() {
			return "ticket";
		}

		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_poi_ticket;
		}

		@Override
		public int nameResourceId() {
			return R.string.poi_type_ticket;
		}
	},

	SHOW {
		@Override
		public String key() {
			return "show";
		}

		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_poi_show;
		}

		@Override
		public int nameResourceId() {
			return R.string.poi_type_show;
		}
	},
	
	FLIGHT {
		@Override
		public String key() {
			return "air";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_flight_ticket;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_flight;
		}
	},
	
	PHONE_CARD {
		@Override
		public String key() {
			return "phone";
		}
		
		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_phone_card;
		}
		
		@Override
		public int nameResourceId() {
			return R.string.poi_type_phone_card;
		}
	},
	
	HOTEL {
		@Override
		public String key() {
			return "hotel";
		}

		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_hotel;
		}

		@Override
		public int nameResourceId() {
			return R.string.poi_type_hotels;
		}
	},

	FREE_TRAVEL {
		@Override
		public String key() {
			return "journey";
		}

		@Override
		public int iconResourceId() {
			return R.drawable.icon_product_free_travel;
		}

		@Override
		public int nameResourceId() {
			return R.string.poi_type_travel;
		}
	},
	
	/**
	 * Fallback for unknown input: its null key never matches in get(String), and its 0 ids are not
	 * valid Android resource ids, so it has no icon or name resource.
	 */
	OTHER {
		@Override
		public String key() {
			return null;
		}
		
		@Override
		public int iconResourceId() {
			return 0;
		}
		
		@Override
		public int nameResourceId() {
			return 0;
		}
	};
	
	/**
	 * Calls key().equals(typeKey) on each constant, so a null typeKey matches nothing and returns
	 * OTHER instead of throwing. Matching is exact and case-sensitive: "air" gives FLIGHT but
	 * "Air" gives OTHER. All keys are distinct, so the order of the checks does not change the
	 * result.
	 */
	public static PoiType get(String typeKey) {
		if (VISA.key().equals(typeKey))
			return VISA;
		if (WIFI.key().equals(typeKey))
			return WIFI;
		if (INSURE.key().equals(typeKey))
			return INSURE;
		if (LOCAL_PLAY.key().equals(typeKey))
			return LOCAL_PLAY;
		if (TRANSPORTATION_SERVICE.key().equals(typeKey))
			return TRANSPORTATION_SERVICE;
		if (TICKET_POI.key().equals(typeKey))
			return TICKET_POI;
		if (FLIGHT.key().equals(typeKey))
			return FLIGHT;
		if (PHONE_CARD.key().equals(typeKey))
			return PHONE_CARD;
		if (HOTEL.key().equals(typeKey))
			return HOTEL;
		if (FREE_TRAVEL.key().equals(typeKey))
			return FREE_TRAVEL;
		if (PLACE.key().equals(typeKey))
			return PLACE;
		if(SHOW.key().equals(typeKey))
			return SHOW;
		return OTHER;
	}
	
	/**
	 * Compares the int with each ordinal in turn; any value outside 0 to 11, such as -1 or 99,
	 * falls through to OTHER, and so does 12 itself.
	 */
	public static PoiType get(int type) {
		if (VISA.ordinal() == type)
			return VISA;
		if (WIFI.ordinal() == type)
			return WIFI;
		if (INSURE.ordinal() == type)
			return INSURE;
		if (LOCAL_PLAY.ordinal() == type)
			return LOCAL_PLAY;
		if (TRANSPORTATION_SERVICE.ordinal() == type)
			return TRANSPORTATION_SERVICE;
		if (TICKET_POI.ordinal() == type)
			return TICKET_POI;
		if (FLIGHT.ordinal() == type)
			return FLIGHT;
		if (PHONE_CARD.ordinal() == type)
			return PHONE_CARD;
		if (HOTEL.ordinal() == type)
			return HOTEL;
		if (FREE_TRAVEL.ordinal() == type)
			return FREE_TRAVEL;
		if (PLACE.ordinal() == type)
			return PLACE;
		if (SHOW.ordinal() == type)
			return SHOW;
		return OTHER;
	}
	
	/**
	 * Key string matched by get(String); null only for OTHER.
	 */
	public abstract String key();
	/**
	 * Drawable id used as the row icon; 0 only for OTHER.
	 */
	public abstract int iconResourceId();
	public abstract int nameResourceId();
}
