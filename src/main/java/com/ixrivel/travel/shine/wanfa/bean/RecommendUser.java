package com.ixrivel.travel.shine.wanfa.bean;

/**
 * 推荐玩法的达人集合
 *
 */
public class RecommendUser {

    /**
     * 用户头像地址
     */
    public String avatar;

    /**
     * 用户ID
     */
    public String memberId;

    /**
     * 用户昵称
     */
    public String nickName;
    
    /**
     * 用户角色
     */
    public String role;
    
    /**
     * 用户资质
     */
    public String qualification;
}
