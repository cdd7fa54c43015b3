package com.fl.saas.base.bidding;

/**
 * 竞价类的标记接口, 实现类登记在META-INF/services/com.fl.saas.base.bidding.Bidding
 */
public interface Bidding {
}
