/*
 * Holds one row of the POI list, built from a server JSON object. The row travels as a Parcelable
 * and is handed on either as a PoiAddBean or through PoiBeanInterface. The JSON constructor picks
 * two display names from three name fields, resolves the cover URL against rootDir, and reads
 * optional tags and only the first product. writeToParcel and the Parcel constructor must keep the
 * same field order, including the tag count and the 0/1 marker in front of product.
 * PoiListDataWrapper carries a page of rows with its paging numbers.
 */
package com.ixrivel.travel.poi.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.data.PoiType;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.journey.edit.model.PoiBeanInterface;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiListItem
implements Parcelable,PoiBeanInterface
{
	public final int id;
	/**
	 * 优先级：chinese>english>localName
	 */
	public final String firstName;
	/**
	 *1.如有 chinese和english,则第二行显示english
	 *  否则：2.不存在 Cname 且存在 Ename 且存在 localname第二行显示localname
	 */
	public final String secondName;
	public final String coverUrl;//封面
	public final float latitude;
	public final float longitude;
    public PoiType poiType;
    public final String rank;//评分

	public final int positive;// 推荐度(正面评价)
	public String suggestion;//推荐理由
	public String recommend;//小编推荐
	public boolean isUtmostRecommend;//是否是极力推荐
	public String distance;//距离(附近)
	public String district;//区县(搜索)
	public Product product;//产品信息
	public final String[] tags;
	public boolean isFavorites;

	public PoiListItem(JSONObject data,String rootDir)
	throws JSONException
	{
		this.id = Tools.getInt(data, "id");
		String chinese = data.optString("cnName");
		String english = data.optString("enName");
        String local = data.optString("localName");
        this.firstName = getFirstName(chinese, english, local);
		this.secondName = getSecondName(chinese, english, local);
		String cover=data.optString("picPath");
        // Values that Tools.isHttp accepts are used as they are; any other value gets rootDir
        // prepended.
        this.coverUrl=Tools.isHttp(cover)?cover:rootDir+cover;
		this.latitude = Tools.getFloat(data, "lat");
		this.longitude = Tools.getFloat(data, "lng");
		this.poiType=PoiType.create(Tools.getInt(data, "typeId"));
		this.rank=data.optString("ranking");

		String positive = data.optString("positive");
		// A "%" sign is stripped, so "85%" gives 85 and an empty value gives 0; non-numeric text
		// throws out of the constructor, and json2data then drops the whole page.
		this.positive=TextUtils.isEmpty(positive)?0:Integer.parseInt(data.getString("positive").replace("%", ""));
		
		this.suggestion=data.optString("reminder");//推荐理由
		this.recommend=data.optString("desc");//小编推荐
		this.isUtmostRecommend=Tools.getBoolean(data,"isRecommend");
		this.distance=data.optString("distance");//距离
		this.district=data.optString("district");//区县
		// tags stay null when the key is absent, which the parcel code also uses for an empty
		// list.
		if(data.has("tagName")){
			JSONArray array = data.optJSONArray("tagName");
			tags = new String[array.length()];
			for(int i=0;i<array.length();i++) {
					tags[i] = array.optString(i);
			}
		}else
			tags = null;

		// Only the first product is kept; product stays null when the array is missing or empty.
		if(data.has("products")){
			JSONArray array = data.optJSONArray("products");
			if(array!=null&&array.length()>0) {
				product = new Product(array.optJSONObject(0));
			}
		}
	}
	/**
	 * 优先级：chinese>english>localName
	 */
	private String getFirstName(String chinese, String english, String localName) {
		String fName = null;
		if(!TextUtils.isEmpty(chinese))
			fName = chinese;
		else if(!TextUtils.isEmpty(english))
			fName = english;
		else if(!TextUtils.isEmpty(localName))
			fName = localName;
		return fName;
	}
	/**
	 *1.如有 chinese和english,则第二行显示english
	 *  否则：2.不存在 Cname 且存在 Ename 且存在 localname第二行显示localname
	 */
	private String getSecondName(String chinese, String english, String localName) {
		String sName = null;
		if( !TextUtils.isEmpty(chinese) && !TextUtils.isEmpty(english))
			sName = english;
		else if(TextUtils.isEmpty(chinese) && !TextUtils.isEmpty(english) && !TextUtils.isEmpty(localName))
			sName = localName;
		return sName;
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest,int flags){
		dest.writeInt(this.id);
		dest.writeString(this.firstName);
		dest.writeString(this.secondName);
		dest.writeString(this.coverUrl);
		dest.writeFloat(this.latitude);
		dest.writeFloat(this.longitude);
        // The type is stored as its int and rebuilt with PoiType.create, so poiType must be
        // non-null here.
        dest.writeInt(this.poiType.getType());
        dest.writeString(this.rank);
		dest.writeInt(positive);
		dest.writeString(suggestion);
		dest.writeString(recommend);
		dest.writeInt(isUtmostRecommend?1:0);
		dest.writeString(distance);
		dest.writeString(district);
		// The count comes first; a count of 0 reads back as null, so an empty tags array comes
		// back as null.
		dest.writeInt(tags != null ? tags.length : 0);
		if(tags != null) {
			for (int i = 0; i < tags.length;i++)
				dest.writeString(tags[i]);
		}

		// A 1 marker precedes the product's own fields, and a 0 means no product follows.
		dest.writeInt(product!=null?1:0);
		if(product!=null)
			product.writeToParcel(dest,flags);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; isFavorites is not written, so
	 * it comes back false.
	 */
	protected PoiListItem(Parcel in){
		this.id=in.readInt();
		this.firstName=in.readString();
		this.secondName=in.readString();
		this.coverUrl=in.readString();
		this.latitude=in.readFloat();
		this.longitude=in.readFloat();
        this.poiType=PoiType.create(in.readInt());
        this.rank=in.readString();
		this.positive=in.readInt();
		this.suggestion=in.readString();
		this.recommend=in.readString();
		this.isUtmostRecommend=in.readInt()==1;
		this.distance=in.readString();
		this.district=in.readString();
		int len = in.readInt();
		if(len>0) {
			tags=new String[len];
			for(int i=0;i<tags.length;i++)
				tags[i]=in.readString();
		}else
			tags=null;

		if(in.readInt()==1)
			this.product=new Product(in);
	}
	
	public static final Parcelable.Creator<PoiListItem> CREATOR = new Parcelable.Creator<PoiListItem>()
	{

		@Override
		public PoiListItem createFromParcel(Parcel in) {
			return new PoiListItem(in);
		}

		@Override
		public PoiListItem[] newArray(int size) {
			return new PoiListItem[size];
		}
	};

	/**
	 * 添加poi
	 */
	public PoiAddBean toPoiAddBean(){
		PoiAddBean poi =new PoiAddBean();
		poi.setId(this.id);
		poi.setCnName(this.firstName);
		poi.setEnName(this.secondName);
		poi.setRank(this.rank);
		poi.setTypeId(String.valueOf(this.poiType.getType()));
		poi.setTypeName(this.poiType.name());
		poi.setLat(String.valueOf(this.latitude));
		poi.setLng(String.valueOf(this.longitude));
		poi.setDistance(this.distance);
		poi.setCityId("0");
		poi.setCityCnName(null);
		poi.setPicPath(this.coverUrl);
		poi.set_isFavor(this.isFavorites);
		poi.setSelected(false);

		poi.positive=this.positive;
		poi.suggestion=this.suggestion;
		poi.recommend=this.recommend;
		poi.isUtmostRecommend=this.isUtmostRecommend;
		poi.tags = this.tags;
		return poi;
	}

	@Override
	public int getId()
	{
        return this.id;
	}

	@Override
	public String getCnName()
	{
        return this.firstName;
	}

	@Override
	public String getPicPath()
	{
		return this.coverUrl;
	}

	@Override
	public String getLat()
	{
        return String.valueOf(this.latitude);
	}

	@Override
	public String getLng()
	{
        return String.valueOf(this.longitude);
	}

	@Override
	public String getPoiType()
	{
        return String.valueOf(this.poiType.getType());
	}

	@Override
	public int getCityId()
	{
		// Fixed at 0, matching the "0" city id set in toPoiAddBean.
		return 0;
	}

	@Override
	public boolean is_isFavor() {
		return isFavorites;
	}


	//推荐度
	@Override
	public int getPositive() {
		return positive;
	}

	@Override
	public String rank() {
		return rank;
	}

	//推荐理由
	@Override
	public String suggestion() {
		return suggestion;
	}

	/**
	 * Passes the item class name to ListDataWrapper along with the page, the next page, the total
	 * and the clear flag.
	 */
	public static class PoiListDataWrapper extends ListDataWrapper<PoiListItem>
	{
		public PoiListDataWrapper(int page,int nextPage, int total,boolean isClear,List<PoiListItem> dataSource)
		{
			super(PoiListItem.class.getName(), page,nextPage, total,isClear, dataSource);
		}
		public PoiListDataWrapper(int page,int nextPage,int total,boolean isClear)
		{
			super(PoiListItem.class.getName(), page,nextPage, total,isClear);
		}
		public PoiListDataWrapper(Parcel in)
		{
			super(in);
		}
		public static final Parcelable.Creator<PoiListDataWrapper> CREATOR =new Parcelable.Creator<PoiListDataWrapper>()
		{

			@Override
			public PoiListDataWrapper createFromParcel(Parcel in)
			{
				return new PoiListDataWrapper(in);
			}
			@Override
			public PoiListDataWrapper[] newArray(int size)
			{
				return new PoiListDataWrapper[size];
			}
		};
	}
	/**
	 * An inner class, so it is created only through a PoiListItem instance; its parcel order of
	 * id, name and price must match its Parcel constructor.
	 */
	public class Product{
		String id;
		String name;
		int price;

		public Product(JSONObject data) throws JSONException {
			this.id = data.optString("productId");
			this.name = data.optString("title");
			this.price = Tools.getInt(data, "price");
		}

		public Product(Parcel in) {
			this.id = in.readString();
			this.name = in.readString();
			this.price = in.readInt();
		}

		public void writeToParcel(Parcel dest,int flags) {
			dest.writeString(this.id);
			dest.writeString(this.name);
			dest.writeInt(+this.price);
		}
	}
}
