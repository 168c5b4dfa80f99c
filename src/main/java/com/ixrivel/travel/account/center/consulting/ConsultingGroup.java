/*
 * Holds one consulting exchange: a question and the designer's reply, each with a time, plus the
 * designer and the journey the reply produced. It is built from a JSON response and moves between
 * components as a Parcelable. The nested wrapper carries a page of these groups with its paging
 * numbers.
 */
package com.ixrivel.travel.account.center.consulting;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.journey.BaseJourney;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultingGroup implements Parcelable{

	protected int id;
	protected String question;
	protected long questionAt;
	protected String answer;
	protected long answerAt;
	protected BaseUser designer;
	protected BaseJourney journey;

	/**
	 * Each of the three sub-objects is optional; when one is absent its fields keep their defaults
	 * (0 or null).
	 */
	public ConsultingGroup(JSONObject json) throws JSONException {
		JSONObject node;
		node = json.optJSONObject("improveInfo");
		if (node != null) {
			id = Tools.getInt(node, "id");
			question = node.optString("improve");
			// JSON times are multiplied by 1000 before storing, so a value of 1500 becomes
			// 1500000; this matches a seconds-to-milliseconds conversion.
			questionAt = Tools.getLong(node, "improveTime")*1000;
			answer = node.optString("reply");
			answerAt = Tools.getLong(node, "replyTime")*1000;
		}
		node = json.optJSONObject("designerInfo");
		if (node != null) {
			designer = new BaseUser(node);
		}
		node = json.optJSONObject("newLineInfo");
		if (node != null) {
			journey = new BaseJourney(node);
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that the Parcel constructor must read back in exactly
	 * the same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(question);
		dest.writeLong(questionAt);
		dest.writeString(answer);
		dest.writeLong(answerAt);
		dest.writeParcelable(designer, flags);
		dest.writeParcelable(journey, flags);
	}

	protected ConsultingGroup(Parcel in) {
		id = in.readInt();
		question = in.readString();
		questionAt = in.readLong();
		answer = in.readString();
		answerAt = in.readLong();
		// The creator's class loader is passed so the nested Parcelables can be instantiated when
		// read.
		designer = in.readParcelable(BaseUser.CREATOR.getClass().getClassLoader());
		journey = in.readParcelable(BaseJourney.CREATOR.getClass().getClassLoader());
	}

	public static final Parcelable.Creator<ConsultingGroup> CREATOR = new Parcelable.Creator<ConsultingGroup>() {

		public ConsultingGroup createFromParcel(Parcel in) {
			return new ConsultingGroup(in);
		}

		public ConsultingGroup[] newArray(int size) {
			return new ConsultingGroup[size];
		}
	};
	
	/**
	 * Passes ConsultingGroup's class name to the base wrapper along with page, next page, total
	 * and the clear flag.
	 */
	public static class ConsultingGroupListDataWrapper extends ListDataWrapper<ConsultingGroup> {

		public ConsultingGroupListDataWrapper(int page,int nextPage,int total,boolean isClear, List<ConsultingGroup> dataSource) {
			super(ConsultingGroup.class.getName(),page,nextPage,total,isClear, dataSource);
		}

		public ConsultingGroupListDataWrapper(int page,int nextPage,int total,boolean isClear) {
			super(ConsultingGroup.class.getName(),page,nextPage,total,isClear);
		}
		
		public ConsultingGroupListDataWrapper(Parcel in) {
			super(in);
		}
		
		@SuppressWarnings("static-access")
		public static final Parcelable.Creator<ConsultingGroupListDataWrapper> CREATOR=new Parcelable.Creator<ConsultingGroupListDataWrapper>() {

			public ConsultingGroupListDataWrapper createFromParcel(Parcel source) {
				return new ConsultingGroupListDataWrapper(source);
			}

			public ConsultingGroupListDataWrapper[] newArray(int size) {
				return new ConsultingGroupListDataWrapper[size];
			}
			
		};
	}
}
