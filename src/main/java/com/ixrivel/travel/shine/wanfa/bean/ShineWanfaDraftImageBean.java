/*
 * Represents one image of a draft topic: its source and compressed files, an optional cloud url,
 * description, coordinates, chosen location and topic, plus flags for location lookup and cover
 * choice. The IShineImage methods are plain accessors that map the interface's source file,
 * compressed file, coordinates and location flag onto these public fields.
 */
package com.ixrivel.travel.shine.wanfa.bean;

import com.ixrivel.travel.shine.publish.IShineImage;
import com.ixrivel.travel.shine.publish.ShineCreateImageItem;

import java.util.ArrayList;

/**
 * 缓存图片
 *
 */
public class ShineWanfaDraftImageBean implements IShineImage{

	public int shineId;

	/**
	 * 本地文件名
	 */
	public String file;

	/**
	 * 源文件
	 */
	public String sourceFile;

	/**
	 * 网络图片地址，当是云端图片时
	 */
	public String url;

	/**
	 * 图片描述
	 */
	public String intro;

	/**
	 * 图片影藏的gps经度, 105.110000,30.910000
	 */
	public double lng = 0;

	/**
	 * 图片影藏的gps纬度, 105.110000,30.910000
	 */
	public double lat = 0;

	/**
	 * 图片是否自带位置信息
	 */
	public boolean hasPicLoc = false;

	/**
	 * 图片所属地址，已选择标签,
	 */
	public LocBean loc;

	/**
	 * 图片所属话题，已选择标签
	 */
	public String topic;

	public int topicId;

	/**
	 * 是否检测过地址了
	 */
	public boolean hasGetLoc = false;

	/**
	 * 是否是封面
	 */
	public boolean isCover = false;

	public ArrayList<ShineCreateImageItem> images = new ArrayList<>();

    @Override
    public void setSourceFile(String file) {
        this.sourceFile = file;
    }

    @Override
    public String getSourceFile() {
        return sourceFile;
    }

    @Override
    public void setCompressFile(String file) {
        this.file = file;
    }

    @Override
    public String getCompressFile() {
        return file;
    }

    @Override
    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public double getLat() {
        return this.lat;
    }

    @Override
    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public double getLng() {
        return this.lng;
    }

    @Override
    public void setHasImageLoc(boolean hasImageLoc) {
        this.hasPicLoc = hasImageLoc;
    }

    @Override
    public boolean hasImageLoc() {
        return hasPicLoc;
    }
}
