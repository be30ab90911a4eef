/*
 * Forwards SDK callbacks to the AS3 listener by dispatching each one asynchronously through the
 * shared BridaNoContext, with the event name first and a JSON string second. The two no-argument
 * callbacks send an empty object. The two view-result callbacks convert the status and reward
 * entries of the data map into status, statusCode and reward fields. If that conversion fails, the
 * error is logged and the event is still dispatched.
 */
package com.bridano.sdkandroid.ane.events;

import android.util.Log;

import com.bridano.sdkandroid.ane.BridaNoContext;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	EventsManager implements BridaNoCallBack
 */
public class EventsManager implements BridaNoCallBack {
	/**
	 * Every dispatch goes through this context, which the constructor sets and nothing later
	 * replaces.
	 */
	private BridaNoContext bridaNoContext;
	private final static String TAG = "[BridaNo]";
	
	/**
	 * 	EventsManager constructor
	 * 
	 * @param bridanoContext
	 */
	public EventsManager(BridaNoContext bridanoContext) {
		this.bridaNoContext = bridanoContext;
	}

	@Override
	public void bridaNoCampaignsUpdate() {
		// dispatch message to AS3 Callback listener.
		Log.d(TAG, "bridanoCampaignsUpdate");
		bridaNoContext.dispatchStatusEventAsync("bridanoCampaignsUpdate", "{}");
	}
	
	@Override
	public void bridaNoViewWillAppear() {
		// dispatch message to AS3 Callback listener.
		Log.d(TAG, "bridanoViewWillAppear");
		bridaNoContext.dispatchStatusEventAsync("bridanoViewWillAppear", "{}");
	}

	@Override
	public void bridaNoViewDidDisappearWithViewInformation(HashMap<BridaNoBase.VCData, String> data) {
		// dispatch message to AS3 Callback listener.
		Log.d(TAG, "bridanoViewDidDisappearWithInformation");
		JSONObject json = new JSONObject();
		try {
			int statusCode;
			String status;
			
			// The status entry must be present, because its value is compared without a null
			// check. Only the two exact strings are recognised and every other value falls to
			// ERROR, so the codes are 1 for SUCCESS, 3 for CANCEL and 2 for ERROR.
			if (data.get(BridaNoBase.VCData.VC_DATA_STATUS_CODE).equals("VC_STATUS_CODE_SUCCESS")) {
				statusCode = 1;
				status = "SUCCESS";
			} else if (data.get(BridaNoBase.VCData.VC_DATA_STATUS_CODE).equals("VC_STATUS_CODE_CANCEL")) {
				statusCode = 3;
				status = "CANCEL";
			} else {
				statusCode = 2;
				status = "ERROR";
			}
			
			json.put("status", status);
			json.put("statusCode", statusCode);
			// For example, a CANCEL status with reward "50" yields status CANCEL, statusCode 3 and
			// reward 50 as a JSON number. A reward such as "5.0" throws NumberFormatException, so
			// the reward field is left out.
			json.put("reward", Integer.parseInt(data.get(BridaNoBase.VCData.VC_DATA_REWARD)));
		} catch (JSONException | NumberFormatException e) {
			Logger.log(false, EventsManager.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
		}
		
		// Still dispatched after a JSONException or a missing or non-numeric reward, carrying
		// whatever fields were put before the failure.
		bridaNoContext.dispatchStatusEventAsync("bridanoViewDidDisappearWithInformation", json.toString());
	}

	@Override
	public void bridaNoDidValidateView(HashMap<BridaNoBase.VCData, String> data) {
		// dispatch message to AS3 Callback listener.
		Log.d(TAG, "bridanoDidValidateView");
		JSONObject json = new JSONObject();
		try {
			int statusCode;
			String status;
			
			if (data.get(BridaNoBase.VCData.VC_DATA_STATUS_CODE).equals("VC_STATUS_CODE_SUCCESS")) {
				statusCode = 1;
				status = "SUCCESS";
			} else if (data.get(BridaNoBase.VCData.VC_DATA_STATUS_CODE).equals("VC_STATUS_CODE_CANCEL")) {
				statusCode = 3;
				status = "CANCEL";
			} else {
				statusCode = 2;
				status = "ERROR";
			}
			
			json.put("status", status);
			json.put("statusCode", statusCode);
			json.put("reward", Integer.parseInt(data.get(BridaNoBase.VCData.VC_DATA_REWARD)));
		} catch (JSONException | NumberFormatException e) {
			Logger.log(false, EventsManager.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
		}
		
		// Uses the same status mapping and failure handling as the disappear callback and is sent
		// under its own event name, even when the conversion above failed.
		bridaNoContext.dispatchStatusEventAsync("bridanoDidValidateView", json.toString());
	}

}
