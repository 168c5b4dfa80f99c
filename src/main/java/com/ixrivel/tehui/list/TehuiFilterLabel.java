/*
 * A Parcelable filter label that holds a JSON key, a request parameter key, a display name and an
 * item source, and turns the source's selection into strings. The JSON constructor fills only the
 * three strings and leaves source null, so source must be assigned before either getter runs,
 * because both dereference it. Parceling writes the strings and then the source, and the Parcel
 * constructor reads them back in that order, choosing the source class from jsonKey. getSelectedId
 * builds a request value from item ids or a min/max range, and getSelectedValues builds display
 * text from item texts or the same range.
 */
package com.ixrivel.tehui.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.filter.FestivalSingleChoose;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.filter.IItemDataProvider;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.PriceSingleChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.TravelDaysSingleChoose;
import com.ixrivel.travel.App;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TehuiFilterLabel implements Parcelable {

	/**
	 * The Parcel constructor matches jsonKey against these constants to pick the source class;
	 * trip type, from city and sort have no branch of their own and fall through to SingleChoose.
	 */
	public static final String KEY_TRIP_TYPE = "tripType";
	public static final String KEY_TRAVEL_START_TIME = "months";
	public static final String KEY_FROM_CITY = "fromCity";
	public static final String KEY_DESTINATION = "toCity";
	public static final String KEY_TRAVEL_DAYS = "travelDays";
	public static final String KEY_FLIGHT = "flightType";
	public static final String KEY_HOTEL_STAR = "hotelStar";
	public static final String KEY_SORT = "sortColumn";
	public static final String KEY_PRICE = "price";
	public static final String KEY_MORE = "brightSpot";

	public String jsonKey;
	public String paramKey;
	public String name;
	public IBaseSource<? extends IItemDataProvider> source;

	public TehuiFilterLabel() {
	}

	/**
	 * optString returns an empty string for a missing key, so none of the three fields is null
	 * after this constructor.
	 */
	public TehuiFilterLabel(JSONObject obj) throws JSONException {
		jsonKey = obj.optString("key");
		paramKey = obj.optString("paramKey");
		name = obj.optString("name");
	}

	/**
	 * The read order must match writeToParcel exactly: three strings first, then the parcelable
	 * source.
	 */
	public TehuiFilterLabel(Parcel in) {
		jsonKey = in.readString();
		paramKey = in.readString();
		name = in.readString();

		// the concrete source type is chosen by the label's key
		if (KEY_DESTINATION.equals(jsonKey)) {
			source = (DestinationSingleChoose) in.readParcelable(DestinationSingleChoose.class.getClassLoader());
		} else if (KEY_TRAVEL_START_TIME.equals(jsonKey)) {
			source = (FestivalSingleChoose) in.readParcelable(FestivalSingleChoose.class.getClassLoader());
		} else if (KEY_TRAVEL_DAYS.equals(jsonKey)) {
			source = (TravelDaysSingleChoose) in.readParcelable(TravelDaysSingleChoose.class.getClassLoader());
		} else if (KEY_FLIGHT.equals(jsonKey) | KEY_HOTEL_STAR.equals(jsonKey) | KEY_MORE.equals(jsonKey)) {
			source = (MultiChoose) in.readParcelable(MultiChoose.class.getClassLoader());
		} else if (KEY_PRICE.equals(jsonKey)) {
			source = (PriceSingleChoose) in.readParcelable(PriceSingleChoose.class.getClassLoader());
		} else {
			// Any other key, including a null jsonKey (equals on a constant returns false for
			// null), reads as a plain SingleChoose.
			source = (SingleChoose) in.readParcelable(SingleChoose.class.getClassLoader());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(jsonKey);
		dest.writeString(paramKey);
		dest.writeString(name);
		// The runtime class of source must be the one its jsonKey maps to in the Parcel
		// constructor, or the cast there fails when unparceling.
		dest.writeParcelable(source, flag);
	}

	public static final Creator<TehuiFilterLabel> CREATOR = new Creator<TehuiFilterLabel>() {

		@Override
		public TehuiFilterLabel[] newArray(int size) {
			return new TehuiFilterLabel[size];
		}

		@Override
		public TehuiFilterLabel createFromParcel(Parcel source) {
			return new TehuiFilterLabel(source);
		}
	};

	/**
	 * Returns null when the source has no items; otherwise returns a string, which may be empty.
	 * Selected item ids are joined by commas, and the trailing comma is removed, so positions [0,
	 * 2] with ids 12 and 30 give "12,30".
	 */
	public String getSelectedId() {
		String ids = null;
		if (!source.getListData().isEmpty()) {
			List<Integer> list = source.getselectedList();

			StringBuilder buf = new StringBuilder();

			if (source instanceof FestivalSingleChoose) {
				FestivalSingleChoose s = (FestivalSingleChoose) source;
				if (s == null)
					return ids;

				String min = s.min;
				String max = s.max;

				// no item picked but a custom date range set: send it as epoch seconds "min-max"
				if (list.size() == 0 && (!TextUtils.isEmpty(min) || !TextUtils.isEmpty(max))) {
					try {
						if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max) && !"0".equals(min) && !"0".equals(max)) {
							// Dates are parsed with the app's day format, and getTime()
							// milliseconds are divided by 1000 to give epoch seconds.
							buf.append(App.YYYY_MM_DD_FORMAT.parse(min).getTime() / 1000).append("-").append(App.YYYY_MM_DD_FORMAT.parse(max).getTime() / 1000);
						} else if ((!TextUtils.isEmpty(min) && !"0".equals(min))) {
							buf.append(App.YYYY_MM_DD_FORMAT.parse(min).getTime() / 1000).append("-");
						} else if ((!TextUtils.isEmpty(max) && !"0".equals(max))) {
							buf.append("-").append(App.YYYY_MM_DD_FORMAT.parse(max).getTime() / 1000);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						// A date that does not parse makes the whole result null rather than a
						// partial range.
						return ids;
					}

				} else {
					for (int i : list) {
						IItemDataProvider item = source.getOnePositionData(i);
						if (item == null)
							break;
						buf.append(item.getDataId()).append(',');
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				}
			} else if (source instanceof TravelDaysSingleChoose) {
				TravelDaysSingleChoose s = (TravelDaysSingleChoose) source;
				if (s == null)
					return ids;

				// Same open-ended range as dates but with plain integers: min 3 and max 0 give
				// "3-", min 0 and max 7 give "-7", and both give "3-7".
				if (list.size() == 0 && (s.min > 0 || s.max > 0)) {

					buf.append(s.min > 0 ? s.min : "").append("-")
							.append(s.max > 0 ? s.max : "");

				} else {
					for (int i : list) {
						IItemDataProvider item = source.getOnePositionData(i);
						if (item == null)
							break;
						buf.append(item.getDataId()).append(',');
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				}
			} else if (source instanceof PriceSingleChoose) {
				PriceSingleChoose s = (PriceSingleChoose) source;
				if (s == null)
					return ids;

				if (list.size() == 0 && (s.min > 0 || s.max > 0)) {

					buf.append(s.min > 0 ? s.min : "").append("-")
							.append(s.max > 0 ? s.max : "");

				} else {
					for (int i : list) {
						IItemDataProvider item = source.getOnePositionData(i);
						if (item == null)
							break;
						buf.append(item.getDataId()).append(',');
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				}
			} else if (source instanceof DestinationSingleChoose) {
				DestinationSingleChoose s = (DestinationSingleChoose) source;
				if (s == null)
					return ids;

				// Destinations send only the top-level ids of the selected entries; nested
				// sub-items are not included here.
				for (int i : list) {
					IItemDataProvider item = source.getOnePositionData(i);
					if (item == null)
						break;
					buf.append(item.getDataId()).append(',');
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
			} else {
				// Unlike the typed branches, which return an empty string when nothing matches,
				// this branch returns null when nothing is selected.
				if (source.getselectedList().isEmpty())
					return ids;

				for (int i : list) {
					IItemDataProvider item = source.getOnePositionData(i);
					if (item == null)
						break;
					buf.append(item.getDataId()).append(',');
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
			}

			ids = buf.toString();
		}
		return ids;
	}

	/**
	 * Display text counterpart of getSelectedId. Here null items, and items whose id is empty or
	 * "0", are skipped with continue, so they add no text and the loop carries on.
	 */
	public String getSelectedValues() {
		String values = null;
		if (!source.getListData().isEmpty()) {
			List<Integer> list = source.getselectedList();

			StringBuilder buf = new StringBuilder();

			if (source instanceof FestivalSingleChoose) {

				FestivalSingleChoose s = (FestivalSingleChoose) source;
				if (s == null)
					return values;

				String min = s.min;
				String max = s.max;
				// No selection and no range gives null. Equal ends give one date, different ends
				// are joined with 至, min alone gives ">min" and max alone gives "<max". If both
				// ends are "0", buf stays empty and the result is "".
				if (list.size() == 0) {
					if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max))
						return values;

					if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max) && !"0".equals(min) && !"0".equals(max)) {
						if (min.equals(max)) {
							buf.append(min);
						} else {
							buf.append(min).append("至").append(max);
						}
					} else if ((!TextUtils.isEmpty(min) && !"0".equals(min))) {
						buf.append(">").append(min);
					} else if ((!TextUtils.isEmpty(max) && !"0".equals(max))) {
						buf.append("<").append(max);
					}
				} else {
					for (int i : list) {
						IItemDataProvider item = source.getOnePositionData(i);
						if (item == null)
							continue;
						if (TextUtils.isEmpty(item.getDataId()) || "0".equals(item.getDataId()))
							continue;
						buf.append(item.getText()).append(',');
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				}
			} else if (source instanceof TravelDaysSingleChoose) {
				TravelDaysSingleChoose s = (TravelDaysSingleChoose) source;
				if (s == null)
					return values;

				int min = s.min;
				int max = s.max;
				if (list.size() == 0) {
					if (min <= 0 && max <= 0)
						return values;

					// Examples: 3 and 3 give "3天"; 3 and 7 give "3-7天"; 0 and 7 give "7天以下"; 3 and
					// 0 give "3天以上".
					if (min > 0 && max > 0) {
						if (min == max) {
							buf.append(min).append("天");
						} else {
							buf.append(min).append("-").append(max).append("天");
						}
					} else if (min <= 0) {
						buf.append(max).append("天以下");
					} else if (max <= 0) {
						buf.append(min).append("天以上");
					}
				} else {
					for (int i : list) {
						IItemDataProvider item = source.getOnePositionData(i);
						if (item == null)
							continue;
						if (TextUtils.isEmpty(item.getDataId()) || "0".equals(item.getDataId()))
							continue;
						buf.append(item.getText()).append(',');
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				}
			} else if (source instanceof PriceSingleChoose) {
				PriceSingleChoose s = (PriceSingleChoose) source;
				if (s == null)
					return values;

				int min = s.min;
				int max = s.max;
				if (list.size() == 0) {
					if (min <= 0 && max <= 0)
						return values;

					// Examples: 100 and 500 give "100-500"; 0 and 500 give "<500"; 100 and 0 give
					// ">100"; equal ends give the single number.
					if (min > 0 && max > 0) {
						if (min == max) {
							buf.append(min);
						} else {
							buf.append(min).append("-").append(max);
						}
					} else if (min <= 0) {
						buf.append("<").append(max);
					} else if (max <= 0) {
						buf.append(">").append(min);
					}
				} else {
					for (int i : list) {
						IItemDataProvider item = source.getOnePositionData(i);
						if (item == null)
							continue;
						if (TextUtils.isEmpty(item.getDataId()) || "0".equals(item.getDataId()))
							continue;
						buf.append(item.getText()).append(',');
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
				}
			} else if (source instanceof DestinationSingleChoose) {
				DestinationSingleChoose s = (DestinationSingleChoose) source;
				if (s == null)
					return values;

				// collect the selected sub-items of every selected destination
				for (int i : list) {
					Destination item = (Destination) source.getOnePositionData(i);
					List<Integer> tmp = item.getItem().getselectedList();
					for (int j = 0; j < tmp.size(); j++) {
						DestinationItem selectedItemData = item.getItem().getListData().get(tmp.get(j));
						if (selectedItemData == null)
							continue;
						if (TextUtils.isEmpty(selectedItemData.getDataId()) || "0".equals(selectedItemData.getDataId()))
							continue;
						buf.append(selectedItemData.getText().replace("-", "")).append(',');
					}

				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
			} else {
				// As in getSelectedId, this branch returns null when nothing is selected.
				if (source.getselectedList().isEmpty())
					return values;

				for (int i : list) {
					IItemDataProvider item = source.getOnePositionData(i);
					if (item == null)
						continue;
					if (TextUtils.isEmpty(item.getDataId()) || "0".equals(item.getDataId()))
						continue;
					buf.append(item.getText()).append(',');
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
			}

			values = buf.toString();
		}
		return values;
	}

}
