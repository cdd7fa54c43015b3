/*
 * Gson type token for SAAllianceEngineData. The constructor ignores its ActionConfig argument.
 */
package com.seldenix.ssp.ad.request;

import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.http.action.ActionConfig;
import com.google.gson.reflect.TypeToken;

public class ActionTypeToken extends TypeToken<SAAllianceEngineData> {

	public ActionTypeToken(ActionConfig config) {

	}

}
