/*
 * Carries the fields of one image upload request, every one a string, including coordinates,
 * location ids and names, and the cover flag iscover.
 */
package com.ixrivel.travel.shine.wanfa.bean;

/**
 * 上传图片时使用的实体类
 *
 */
public class TopicFileUploadRequestBean {

    /**
     * 玩法ID，创建玩法时生成
     */
    public String topicId;                  //玩法ID，编辑的时候传该值
    public String upLoadFile;
    public String intro;
    public String lng;
    public String lat;
    public String poiId;
    public String cityId;
    public String cityName;
    public String cityType;
    public String countryId;
    public String countryName;
    public String iscover;
}
