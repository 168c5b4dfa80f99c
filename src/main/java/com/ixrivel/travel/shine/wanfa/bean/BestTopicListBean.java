/*
 * Holds one page of best-topic results: a Topics page carrying its TopicBean list and next page
 * number, plus the recommended users.
 */
package com.ixrivel.travel.shine.wanfa.bean;

import java.util.List;

/**
 * 玩法最佳 -- 玩法列表列表
 * 
 *
 */
public class BestTopicListBean {

    /**
     *  玩法集合
     */
    public Topics topics;
    
    /**
     * 推荐玩法的达人集合
     */
    public List<RecommendUser>  recommendUsers;
    
    

    public static class Topics{
        /**
         * 下页页码
         */
        public int nextPage;
        
        public List<TopicBean> list;

    }
}
