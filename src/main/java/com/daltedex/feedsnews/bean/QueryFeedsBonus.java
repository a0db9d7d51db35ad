package com.daltedex.feedsnews.bean;

import java.io.Serializable;
import java.util.List;

/** The server's answer for a feeds reward (red packet): what was won. */
public class QueryFeedsBonus implements Serializable {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {
        private List<RewardInfo> reward_info;

        public List<RewardInfo> getReward_info() {
            return reward_info;
        }
    }

    public static class RewardInfo implements Serializable {
        private String amount;
        /** TRAFFIC, FOREVER_MINUTES, TMP_MINUTES or GOLD_COIN. */
        private String reward_type;

        public String getAmount() {
            return amount;
        }

        public String getReward_type() {
            return reward_type;
        }
    }
}
