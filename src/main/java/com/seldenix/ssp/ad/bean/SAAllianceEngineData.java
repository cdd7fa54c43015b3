package com.seldenix.ssp.ad.bean;

import java.util.List;

public class SAAllianceEngineData {
    private List<SAAllianceAdData> data;

    public List<SAAllianceAdData> getData() {
        return data;
    }
}
