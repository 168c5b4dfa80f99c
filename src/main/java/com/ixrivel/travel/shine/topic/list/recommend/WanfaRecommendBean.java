/*
 * A plain data holder for one recommended topic, with its author nested; _index records the item's
 * position in the displayed list.
 */
package com.ixrivel.travel.shine.topic.list.recommend;

public class WanfaRecommendBean {

	public int _index;

	public String chanCount;
	public MemberInfoBean memberInfo;
	public String pics;
	public String title;
	public String topicId;
	public String views;

	public static class MemberInfoBean {

		public String avatar;
		public String memberId;
		public String nickName;
		public String role;

	}
}
