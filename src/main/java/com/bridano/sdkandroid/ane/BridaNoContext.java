/*
 * Bridges ActionScript calls to the BridaNo SDK singleton. getFunctions fetches the SDK, wraps
 * this context in an EventsManager callback, and maps seven names to inner FREFunction classes.
 * Each function reads its first argument, if it has one, from the FREObject array. A read error is
 * logged and swallowed, so a default value flows on to the SDK call, and the function then logs
 * its own name. Every function depends on mBridanoSDK, and startWithGameId also on callback. Both
 * are set only in getFunctions, so the runtime must request the function map before any of these
 * calls.
 */
package com.bridano.sdkandroid.ane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.bridano.sdkandroid.ane.events.EventsManager;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.Logger.LOG_STATE;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserGender;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserInfos;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;
import com.bridano.sdkandroid.extensions.BridaNo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native extension context exposing BridaNo SDK calls to ActionScript by function name.
 */
public class BridaNoContext extends FREContext {

	private static final String TAG = "[BridaNo]";
	/**
	 * Null until getFunctions runs; the inner function classes read it through the outer instance
	 * at call time.
	 */
	private BridaNo mBridanoSDK;
	/**
	 * Receives SDK events through EventsManager, which holds this context; it reaches the SDK only
	 * through StartWithGameId.
	 */
	private BridaNoCallBack callback;
	
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		
		 // The fields are assigned here rather than in a constructor, so they are filled when the
		 // runtime asks for the function map.
		 mBridanoSDK = BridaNo.getInstance();	 	
		callback = new EventsManager(this);
		// Keys are the names ActionScript calls by; each value is an inner instance that reads the
		// outer fields when invoked.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("startWithGameId", new StartWithGameId());
		functions.put("videoIsAvailableForPlacement", new VideoIsAvailableForPlacement());
		functions.put("playAdFromViewController", new PlayAdFromViewController());
		functions.put("setLoggingEnabled", new SetLoggingEnabled());
		functions.put("updateUserDictionary", new UpdateUserDictionary());
		functions.put("onStart", new OnStart());
		functions.put("onStop", new OnStop());	
		return functions;
		
	}
	
	/**
	 * Expects args[0] as a JSON object string such as {"userGameId":"p7","gender":"FEMALE"} and
	 * maps the three known keys to VCUserInfos entries; any other key is read but ignored.
	 */
	class UpdateUserDictionary implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			Map<VCUserInfos, String> infos = new HashMap<VCUserInfos, String> ();
			try {
				
				// If parsing throws, infos stays empty. If a later getString throws, the entries
				// already put are kept, because infos is filled key by key.
				JSONObject jObject  = new JSONObject(args[0].getAsString());
				Iterator<String> keys = jObject.keys();
				while( keys.hasNext() ){
					String key = keys.next();
				    String value = jObject.getString(key); 
				    if (key.equals("userGameId"))
				    	infos.put(VCUserInfos.VC_USER_APP_ID, value);
				    else if (key.equals("birthYear"))
				    	infos.put(VCUserInfos.VC_USER_BIRTH_YEAR, value);
				    else if (key.equals("gender")){
				    	// Gender text is matched case-sensitively: "MALE" and "FEMALE" map to
				    	// their enum names, and any other value, including "male", becomes the
				    	// undefined gender.
				    	if (	value.equals("MALE"))
				    		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_MALE.toString());
				    	else if (	value.equals("FEMALE"))
				    		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_FEMALE.toString());
				    	else
				    		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_UNDEFINED.toString());
				    }
				    
				}
			} catch (IllegalStateException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (JSONException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FRETypeMismatchException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREInvalidObjectException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREWrongThreadException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			}
			// Runs even after a caught error, so a malformed argument sends a partial or empty map
			// to the SDK.
			mBridanoSDK.setUserInfos(infos);
			 Log.d(TAG, "updateUserDictionary");			
			return null;
		}
		
	}
	
	/**
	 * Reads args[0] as a boolean. On any read error verboseEnabled keeps its false default, so a
	 * bad argument still ends in setVerboseTag(false).
	 */
	class SetLoggingEnabled implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			boolean verboseEnabled = false;
			try {
				verboseEnabled = args[0].getAsBool();
				
			} catch (IllegalStateException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FRETypeMismatchException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREInvalidObjectException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREWrongThreadException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			}
			mBridanoSDK.setVerboseTag(verboseEnabled);
			 Log.d(TAG, "setLoggingEnabled");	
			 return null;
		}
		
	}
	
	/**
	 * Plays an ad for the placement code in args[0] on the context's Activity; a failed read
	 * passes an empty placement code instead.
	 */
	class PlayAdFromViewController implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			Activity activity = ctx.getActivity();
			String placementCode = "";
			try {
				placementCode =  args[0].getAsString();
			} catch (IllegalStateException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FRETypeMismatchException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREInvalidObjectException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREWrongThreadException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			}
			// The animation argument is fixed at -1 for every call made from ActionScript.
			int animation = -1;
			mBridanoSDK.playAdForPlacement(activity, placementCode, animation);
			Log.d(TAG, "playAdFromViewController");
			return null;
		}
		
	}
	
	/**
	 * Returns an ActionScript Boolean built from the SDK's answer for the placement in args[0]. A
	 * failed argument read queries the empty placement code, and if wrapping the result throws
	 * FREWrongThreadException, null is returned.
	 */
	class VideoIsAvailableForPlacement implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			 boolean videoAvailable;
			 FREObject retBool = null;

			String placementCode  = "";
			try {
				placementCode = args[0].getAsString();
			} catch (IllegalStateException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FRETypeMismatchException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREInvalidObjectException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREWrongThreadException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			}
			
			videoAvailable = mBridanoSDK.videoIsAvailableForPlacement(placementCode);
			try {
				retBool = FREObject.newObject(videoAvailable);
			} catch (FREWrongThreadException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			}

			 Log.d(TAG, "videoIsAvailableForPlacement");
			
			 return retBool;
		}
		
	}
	
	/**
	 * Lifecycle calls forwarded to the SDK; both use mBridanoSDK, so getFunctions must have run
	 * first.
	 */
	class OnStop implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			mBridanoSDK.onStop();
			 Log.d(TAG, "onStop()");
			return null;
		}
	}
	
	class OnStart implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			// Reads no arguments, so args may be empty.
			mBridanoSDK.onStart();
			 Log.d(TAG, "onStart()");
			return null;
		}
	}
	
	/**
	 * Initializes the SDK with the context's Activity, the game id from args[0] and the
	 * EventsManager callback built in getFunctions; a failed read passes an empty game id.
	 */
	class StartWithGameId implements FREFunction
	{

		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			Activity activity = ctx.getActivity();
			String gameId = "";
			try {
				gameId = args[0].getAsString();
			} catch (IllegalStateException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FRETypeMismatchException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREInvalidObjectException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			} catch (FREWrongThreadException e) {
				Logger.log(false, BridaNoContext.class.getSimpleName(), e.getMessage(), LOG_STATE.LOG_ERROR);
			}
			mBridanoSDK.init(activity, gameId, callback);
			 Log.d(TAG, "startWithGameId");
			return null;
		}
		
	}
}
