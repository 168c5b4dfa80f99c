/*
 * Maps each kind of destination detail section to its string key and to the Parcelable creator
 * that rebuilds its data, and looks a kind up by key or by ordinal. JOURNEY_PRODUCT and PRODUCT
 * share RecommendProductData.CREATOR, so the two differ only in key.
 */
package com.ixrivel.travel.destination.detail;

import android.os.Parcelable;

import com.ixrivel.travel.destination.detail.city.DestinationCityData;
import com.ixrivel.travel.destination.detail.line.DestinationLineData;
import com.ixrivel.travel.destination.detail.shine.DestinationShineData;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;

public enum DestinationType{

	HOT_CITY{
		@Override
		public String key(){
			return "hotCities";
		}
		
		@Override
		public Parcelable.Creator<Parcelable> getCreator(){
			return DestinationCityData.CREATOR;
		}
	},
	LINE{
		@Override
		public String key(){
			return "line";
		}
		
		@Override
		public Parcelable.Creator<Parcelable> getCreator(){
			return DestinationLineData.CREATOR;
		}
	},
	TOPIC{
		@Override
		public String key(){
			return "topic";
		}
		
		@Override
		public Parcelable.Creator<Parcelable> getCreator(){
			return RecommendTopicData.CREATOR;
		}
	},
	SHINE{
		@Override
		public String key(){
			return "shinePic";
		}
		
		@Override
		public Parcelable.Creator<Parcelable> getCreator(){
			return DestinationShineData.CREATOR;
		}
	},
	JOURNEY_PRODUCT{
		@Override
		public String key(){
			return "superj";
		}
		
		@Override
		public Parcelable.Creator<Parcelable> getCreator(){
			return RecommendProductData.CREATOR;
		}
	},
	PRODUCT{
		@Override
		public String key(){
			return "product";
		}
		
		@Override
		public Parcelable.Creator<Parcelable> getCreator(){
			return RecommendProductData.CREATOR;
		}
	};
	
	public abstract String key();
	
	public abstract Parcelable.Creator<Parcelable> getCreator();

	/**
	 * Compares each key against the argument in turn. A null or unknown string matches none and
	 * yields null; for example, "superj" returns JOURNEY_PRODUCT.
	 */
	public static DestinationType get(String type){
		if(HOT_CITY.key().equals(type))return HOT_CITY;
		if(LINE.key().equals(type))return LINE;
		if(TOPIC.key().equals(type))return TOPIC;
		if(SHINE.key().equals(type))return SHINE;
		if(PRODUCT.key().equals(type))return PRODUCT;
		if(JOURNEY_PRODUCT.key().equals(type))return JOURNEY_PRODUCT;
		return null;
	}
	
	public static DestinationType get(int code){
		if(HOT_CITY.ordinal() == code)return HOT_CITY;
		if(LINE.ordinal() == code)return LINE;
		if(TOPIC.ordinal() == code)return TOPIC;
		if(SHINE.ordinal() == code)return SHINE;
		if(PRODUCT.ordinal() == code)return PRODUCT;
		if(JOURNEY_PRODUCT.ordinal() == code)return JOURNEY_PRODUCT;
		return null;
	}
	
}
