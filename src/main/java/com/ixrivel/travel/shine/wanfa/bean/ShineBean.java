package com.ixrivel.travel.shine.wanfa.bean;

/**
 * 分享美图使用的实体类
 *
 */
public class ShineBean {

	/**
	 * 文件路径
	 */
	public String uploadFile;
	
	/**
	 * 是否封面，1：是封面，0： 不是 
	 */
	public int isCover;
	
	/**
	 * 玩法ID，创建玩法时生成
	 */
	public int topicId;

	/**
	 * 图片描述
	 */
	public String intro;
	
	/**
	 * 图片影藏的gps经度
	 */
	public double lng;
	
	/**
	 * 图片影藏的gps纬度
	 */
	public double lat;
	
	/**
	 * 图片所属poiId，已选择标签
	 */
	public int poiId;
	
	/**
	 * 图片城市ID
	 */
	public int cityId;
	
	/**
	 * 图片所属城市，不为空， 没有gps则使用已选择的标签
	 */
	public String cityName;
	
	/**
	 * 图片所属城市类型
	 */
	public String cityType;
	
	/**
	 * 图片所属国家ID
	 */
	public int countryId;
	
	/**
	 * 图片所属国家，不为空，没有gps则使用已选择的标签
	 */
	public String countryNAme;
	
	/**
	 * 晒图的Id
	 */
	public String shinePicId;
	
	/**
	 * 图片的顺序，0为封面
	 */
	public int seqnumber;
	
	/**
	 * 图片总张数
	 */
	public int picTotal;
	
	/**
	 * 玩法的其他标签
	 */
	public String title;


	/**
	 * 玩法的话题标签
	 */
	public String topicValue;
	
}
