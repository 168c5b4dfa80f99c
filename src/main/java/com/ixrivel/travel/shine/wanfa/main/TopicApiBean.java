/*
 * Holds one page of shines: the next page number, the total count and the list.
 */
package com.ixrivel.travel.shine.wanfa.main;

import com.ixrivel.travel.shine.Shine;

import java.util.List;

public class TopicApiBean {

	public int nextPage;
	public int totalCount;
	public List<Shine> list;

	public TopicApiBean() {
		super();
	}
}
