package com.zenvero.advista.mob.ad.listener;

/**
 * 激励发放信息
 */
public class RewardInfo {
    private int rewardAmount;
    private String rewardName;
    private String userId;
    private String transId;
    private String extraInfo;
    private boolean rewardValid;
    private int errCode;
    private String errMsg;

    public int getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isRewardValid() {
        return rewardValid;
    }

    public void setRewardValid(boolean rewardValid) {
        this.rewardValid = rewardValid;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
