/*
 * Holds one ad placement's configuration: several ad-source lists, timeouts, caching,
 * display-frequency and refresh settings. The field initializers supply defaults for values that
 * are never assigned. Small query methods turn coded integer fields into yes/no answers. sourceStr
 * keeps the placement's raw JSON text so that cloneObject can rebuild a separate AdPlace through
 * ConfigHelper.handleData, which needs setSourceStr to have been called.
 */
package com.fl.saas.common.saas.bean;

import com.fl.saas.base.rest.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdPlace {
    public List<AdSource>       ad_sources;
    public List<AdSource>       bid_ad_sources;
    public List<AdSource>       bottom_ad_sources;
    public List<AdSource>       c2s_bid_ad_sources;
    /**
     * These initial values remain in effect unless whatever fills the object assigns new ones.
     */
    public int                  all_time = 30000;
    public String               group_id;
    public String               place_id;
    public String               test_id;
    public String               track_id; //服务器生成的追踪id
    public int                  request_num = 1;
    public int                  timeout = 3000;
    public int                  bid_notice_type;

    public int                  api_timeout = 3000;
    public int                  requestInterval = 500;
    public boolean              isOpenCache = false;
    public int                  enhanceTarget = 0;      // 0:关闭增强，1：增强速度优先，2：增强ECPM优先

    public double               floatingRatio = 1;      // 拉取一级广告的数据区间
    public long                 cacheValidTime = 0;     // 缓存有效时间
    public boolean              has_api_bid = false;
    public long                 request_logic; //请求逻辑
    public long                 update_time;

    public String               req_id;                 // 多次广告请求生成的一个u_key，自定义监测上报的使用

    public int                  impress_freq_day;       // 当前广告位的24小时内的展示次数
    public int                  impress_freq_hour;      // 当前广告位的1小时内的展示次数
    public int                  impress_interval;       // 当前广告位下次展示的间隔时间

    public int                  client_timeout = 5000;
    public boolean              server_verify = false;
    public int                  cache_queue_length = 1; // 缓存对列数量
    public int                  use_public_adplace = 1; // 1:使用public广告位请求
    public int                  rela_public_adplace = 0;    // 0:只发送当前广告位参数，1:需要联动public广告位参数，2:只发送public广告位参数
    public int                  is_contrast = 0;        // 0:实验关闭对照组，1:实验未关闭对照组
    public int                  lbs = 0;                // 角标定点刷新开关
    public int                  lbjg = 0;               // 角标间隔刷新时间
    public int                  lbsx = 3;               // 角标定点刷新上限

    public int                  highest_bid_difference = 0; //最高竞价和广告价格的赛选规则

    public int                  refresh = 0;                //多层刷新开关
    public int                  refresh_num;                //刷新轮次
    public int                  refresh_time = 0;           //刷新时间（秒）
    public int                  verify_ad_refresh = 0;      //广告是否需要创建后去请求新广告（默认0；1：请求）

    public int                  fill_price = 1; //是否基于客户端竞价组装广告字段 (默认：1)
    public int                  is_need_header = 0; //是否发送会话信息 (默认：0)

    public boolean isHot = false;   // 是否是热更新请求

    /**
     * Raw JSON text of this placement. It is read only by cloneObject.
     */
    private String sourceStr;

    /**
     * True only when enhanceTarget is 2. A value of 0 or any other value makes both this and
     * isCachedSpeedFirst false.
     */
    public boolean isCachedECPMFirst() {
        return enhanceTarget == 2;
    }

    public boolean isCachedSpeedFirst() {
        return enhanceTarget == 1;
    }

    public boolean isOpenPlaceCache() {
        return isOpenCache;
    }

    /**
     * Both conditions are needed: lbs=1 with lbjg=0 gives false, and lbs=0 with lbjg=10 gives
     * false.
     */
    public boolean isOpenCycle() {
        return lbs == 1 && lbjg > 0;
    }

    /**
     * A null list and an empty list both count as no bidding. Only bid_ad_sources is checked, not
     * c2s_bid_ad_sources.
     */
    public boolean isBidding() {
        return bid_ad_sources != null && !bid_ad_sources.isEmpty();
    }

    public ArrayList<Integer> advCacheabledList;

    /**
     * Re-parses sourceStr and hands it, with op and this place_id, to ConfigHelper to build a new
     * object. If parsing or building throws, the method returns this same instance, so callers may
     * get a shared object instead of a copy.
     */
    public AdPlace cloneObject(String op) {
        try {
            JSONObject jsonObject = new JSONObject(sourceStr);
            return ConfigHelper.getInstance().handleData(jsonObject, op,place_id);
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
    }

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }

    /**
     * Prints only a subset of fields. Bidding lists, cache and refresh settings are left out.
     */
    @Override
    public String toString() {
        return "AdPlace{" +
            "ad_sources=" + ad_sources +
            ", all_time=" + all_time +
            ", group_id='" + group_id + '\'' +
            ", place_id='" + place_id + '\'' +
            ", request_num=" + request_num +
            ", timeout=" + timeout +
            '}';
    }
}
