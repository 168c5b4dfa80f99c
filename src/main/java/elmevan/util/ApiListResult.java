package elmevan.util;

import com.ixrivel.travel.util.StringUtil;

import java.util.List;

/**
 * 接口结果中有总数/下一页等分页信息时采用此类型封装
 * @param <T> 业务对象类型
 */
public class ApiListResult<T> {

    /** 总数(字符串类型) */
    public String total;
    /** 总数(字符串类型,total无效时使用) */
    public String totalCount;
    /** 下一页页码(字符串类型) */
    public String nextPage;
    /** 业务对象列表 */
    public List<T> list;

    /**
     * 获取数量
     * @return 数量,<code>0</code>表示未知
     */
    public int getTotal(){
        // Falls back to totalCount whenever total parses to zero or less. For example, total "0"
        // and totalCount "25" gives 25.
        return StringUtil.parseInt(total) > 0 ? StringUtil.parseInt(total) : StringUtil.parseInt(totalCount);
    }

    /**
     * 获取下一页
     * @return 页码,<code>-1</code>表示未知
     */
    public int getNextPage() {
        return StringUtil.parseInt(nextPage, -1);
    }
}
