/*
 * Plain data holder for a draft: cover image and its sequence number, title, description, image
 * list, uuid and topic id.
 */
package com.ixrivel.travel.shine.wanfa.draft.bean;

import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;

import java.util.List;

public class DraftBean {
	public String cover;
	public int coverSeq;
	public String title;
	public String description;
	public List<ShineWanfaDraftImageBean> list;
	public String uuid;
	public String topicId;
}
