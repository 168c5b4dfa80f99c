/*
 * Holds one topic as listed: id, latest picture urls, country, city and poi, title, counts kept as
 * strings, label, the publishing member and a destination jump target.
 */
package com.ixrivel.travel.shine.wanfa.bean;

import java.util.List;

/**
 * 玩法的信息，实体类
 * 
 *
 */
public class TopicBean {

    /**
     * 玩法ID
     */
    public String topicId;
    
    /**
     * 最新的美图
     */
    public List<String> pics;
    
    /**
     * 国家Id
     */
    public String countryId;
    
    /**
     * 国家名称
     */
    public String countryName;
    
    /**
     * 城市Id
     */
    public String cityId;
    
    /**
     * 城市名称
     */
    public String cityName;
    
    /**
     * poiId
     */
    public String poiId;
    
    /**
     * poi名称
     */
    public String poiName;
    
    /**
     * 标题
     */
    public String title;
    
    /**
     * 美图数量
     */
    public String chanCount;
    
    /**
     * 浏览量
     */
    public String views;
    
    /**
     * 标签
     */
    public String label;
    
    /**
     * 发表者
     */
    public MemberInfoBean memberInfo;
    
    public int _numWaitSync;
    
    /**
     * 用于标记目的地对象
     */
    public DestjumpBean destjump;

    /**
     * Publisher details nested in a topic: member id, nickname, avatar address and role.
     */
    public static class MemberInfoBean{
        /**
         * 会员id
         */
        public String memberId;

        /**
         * 昵称
         */
        public String nickName;

        /**
         * 头像地址
         */
        public String avatar;
        
        /**
         * 用户角色
         */
        public String role;
    }
    
    /**
     * Destination target of a topic, given as a type string and a destination id.
     */
    public static class DestjumpBean{
        public String type;
        
        public String destId;
    }
}
