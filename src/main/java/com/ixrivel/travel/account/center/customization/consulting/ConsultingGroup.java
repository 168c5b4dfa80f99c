/*
 * Holds one custom-trip consultation: the question and reply with their times, the designer, and
 * the resulting journey. It is read from the JSON shape in the class comment and passed between
 * screens as a Parcelable. The JSON constructor fills only what each optional sub-object provides.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them. The
 * nested wrapper carries a page of these for list screens.
 */
package com.ixrivel.travel.account.center.customization.consulting;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.journey.BaseJourney;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定制
 * <pre>
 * {
 * "improveInfo"：
        {"id":"115",       			//锦囊问题ID
        "immproverId":"...",	//提问人ID
        "improve":"本次旅行打算   ", 	//问题
        "improveTime":"1411024339",//提问时间
        "ok":"1",   						//是否采纳
        "reply":"没关系，我们可以   ", //回复
        "replyTime":"1411024363"},	//回复时间

"designerInfo":
        {"id":"...",	//设计师ID
        "nickname":"...",	//设计师昵称
        "avatar":"..."},

"newLineInfo":
        {"id":"3161",//锦囊ID
        "title":"银色雪景，又见",//锦囊标题
        "beginAt":"1415808000",            //出发时间
        "endAt":"1415987100",                //结束时间
		"createAt":"1411024385",		 //创建时间
        "cities":
            {"id":"36",
            "name":"吉斯卡"}
   		}
 * }
</pre>
 * 
 *
 */
public class ConsultingGroup implements Parcelable{
	/**
	 * Stays 0, with the strings null, when improveInfo is absent.
	 */
	protected int id;
	protected String question;
	protected long questionAt;
	protected String answer;
	protected long answerAt;
	protected BaseUser designer;
	protected BaseJourney journey;
	
	public ConsultingGroup(JSONObject json)throws JSONException{
		JSONObject node = json.optJSONObject("improveInfo");
		
		if(node != null){
			id = Tools.getInt(node, "id");
			question = node.optString("improve");
			// Server times are in seconds, and multiplying by 1000 gives milliseconds, so
			// 1411024339 becomes 1411024339000.
			questionAt = Tools.getLong(node, "improveTime") * 1000l;
			answer = node.optString("reply");
			answerAt = Tools.getLong(node, "replyTime") * 1000l;
		}
		
		node = json.optJSONObject("designerInfo");
		// designer and journey stay null when their objects are missing. A null journey is what
		// ConsultingItemView treats as a consultation still in progress.
		if(node != null) designer = new BaseUser(node);
		
		node = json.optJSONObject("newLineInfo");
		if(node != null) journey = new BaseJourney(node);
	}

	/**
	 * Reads id, question, question time, answer, answer time, designer and journey. Any change
	 * here must mirror writeToParcel, or every later field is misread.
	 */
	protected ConsultingGroup(Parcel in) {
		id = in.readInt();
		question = in.readString();
		questionAt = in.readLong();
		answer = in.readString();
		answerAt = in.readLong();
		// writeParcelable accepts null, so a missing designer or journey round-trips as null.
		designer = in.readParcelable(BaseUser.CREATOR.getClass().getClassLoader());
		journey = in.readParcelable(BaseJourney.CREATOR.getClass().getClassLoader());
	}

	public static final Creator<ConsultingGroup> CREATOR = new Creator<ConsultingGroup>() {
		@Override
		public ConsultingGroup createFromParcel(Parcel in) {
			return new ConsultingGroup(in);
		}

		@Override
		public ConsultingGroup[] newArray(int size) {
			return new ConsultingGroup[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(question);
		dest.writeLong(questionAt);
		dest.writeString(answer);
		dest.writeLong(answerAt);
		dest.writeParcelable(designer, flags);
		dest.writeParcelable(journey, flags);
	}
	
	public static class ConsultingGroupListDataWrapper extends ListDataWrapper<ConsultingGroup>{
		
		public ConsultingGroupListDataWrapper(int page, int nextPage, int total, boolean isClear, List<ConsultingGroup> dataSource) {
			super(ConsultingGroup.class.getName(), page, nextPage, total, isClear, dataSource);
		}
		
		public ConsultingGroupListDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(ConsultingGroup.class.getName(), page, nextPage, total, isClear);
		}

		public ConsultingGroupListDataWrapper(Parcel in) {
			super(in);
		}

		public static final Creator<ConsultingGroupListDataWrapper> CREATOR = new Creator<ConsultingGroupListDataWrapper>() {
			@Override
			public ConsultingGroupListDataWrapper createFromParcel(Parcel in) {
				return new ConsultingGroupListDataWrapper(in);
			}

			@Override
			public ConsultingGroupListDataWrapper[] newArray(int size) {
				return new ConsultingGroupListDataWrapper[size];
			}
		};
	}
}
