package com.tallarix.camera.generic.furio.device.gateways;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.GenericViscaGatewayInterface;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponse;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice.ViscaGatewayResponseType;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponse;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;
import com.tallarix.camera.generic.device.model.requests.RunPresetRequest;
import com.tallarix.camera.generic.device.model.requests.StoreOrUpdatePresetRequest;
import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.protocol.viscatranslator.FurioViscaGatewayTranslator;
import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.gear.param.Param;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoboticViscaGatewayInterface extends  GenericViscaGatewayInterface{
	
	
	/**
	 * Recall behaviour for VISCA preset recalls; paramVal is the integer stored in the recall mode
	 * parameter.
	 */
	public static enum RecallType {
		None(-1),
		Cut(0),
		Run(1);
		private final int paramVal;
		private RecallType(int val) {
			paramVal = val;
		}
		public int getParamVal() {return paramVal;}
		
		/**
		 * Any integer with no matching constant, including -1, maps to None rather than throwing.
		 */
		public static RecallType parseFromParamVal(int val) {
			for(RecallType rtype : RecallType.values()) {
				if(rtype.paramVal == val) {
					return rtype;
				}
			}
			return None;
		}
	};
	
	//List of params OID that have any role within the Visca gateway layer and can be changed on the fly based on changes in
	//config device parameter values.  If the value of any of these parameters on the device is changed the host should send
	//the configParamsChanged() request to the gateway interface to get it to recalculate internal parameters (like 
	//recall type and categories) that depend on these parameters.  Failure to do this will lead to 
	//incorrect gateway behavior.
	private List<String> VISCA_CONFIG_PARAMS = Arrays.asList( 
			"params.gateway.visca.recall.mode",
			"params.gateway.visca.active.category",
			"params.gateway.visca.default.category"
			);
	
	/**
	 * OIDs answered here without a translator or device parameter; sets on them are acknowledged
	 * as Done and have no effect on the device.
	 */
	private List<String> LOCAL_OIDS = Arrays.asList(
			"camera.power.on",
			"onscreen.menu.on"
			);

	//The current recall type determined from the recall mode parameter
	private RecallType recallType = RecallType.None;
	//The default category for preset recalls determined from the default category parameter
	private int defaultCategory = -1;
	//The active category for preset recalls determined from the active category parameter
	private int activeCategory = -1;


	/**
	 * Constructor
	 * @param device the device
	 */
	public RoboticViscaGatewayInterface(RoboticDevice device) {
		super(device, FurioViscaGatewayTranslator.getGatewayTranslator());
		// Runs once at construction so the recall type and both categories are read before any
		// request; fields keep their -1/None defaults for any parameter that cannot be read.
		this.configParamsChanged();
	}
	
	@Override
	protected RoboticDevice getDevice() {
		return (RoboticDevice)super.getDevice();
	}
	
	
	@Override
	public List<String> getViscaConfigParams() {
		return this.VISCA_CONFIG_PARAMS;
	}

	/**
	 * Updates and caches the config parameters to ensure recall/category modes are correct.
	 */
	@Override
	public void configParamsChanged() {
		//Read any parameters we need to act on within the Visca gateway layer that can be modified by other interfaces and check if they have changed and need to be updated.
		Object newRecallParamObj = this.getDevice().getIntValueFromParam("params.gateway.visca.recall.mode", 0, false);
		// A failed read is only logged, so the previously cached recall type stays in effect.
		if(newRecallParamObj == null || !(newRecallParamObj instanceof Integer)) {
			this.getLogger().error("Unable to read recall mode from params.gateway.visca.recall.mode when Visca Gateway config params changed.");
		} else {
			RecallType newRecallType = RecallType.parseFromParamVal((int)newRecallParamObj);
			// None is never stored over a known type, so an out-of-range mode value keeps the last
			// valid recall type.
			if((newRecallType != RecallType.None) && (this.recallType != newRecallType)) {
				this.getLogger().user("VISCA Gateway recall type changed from "+this.recallType+" to "+newRecallType);
				this.recallType = newRecallType;
			}
		}
		Object dfltCatObj = this.getDevice().getIntValueFromParam("params.gateway.visca.default.category", 0, false);
		// As with recall mode, a failed read leaves the cached category unchanged.
		if(dfltCatObj == null || !(dfltCatObj  instanceof Integer)) {
			this.getLogger().error("Unable to read default category from params.gateway.visca.default.category when Visca Gateway config params changed.");
		} else {
			int newDfltCat = (int)dfltCatObj;
			// Only a real change is logged, so repeated notifications with the same value stay
			// silent.
			if(this.defaultCategory != newDfltCat) {
				this.getLogger().user("VISCA Gateway default category changed from "+this.defaultCategory+" to "+newDfltCat);
				this.defaultCategory = newDfltCat;
			}
		}
		Object activeCatObj = this.getDevice().getIntValueFromParam("params.gateway.visca.active.category", 0, false);
		if(activeCatObj == null || !(activeCatObj instanceof Integer)) {
			this.getLogger().error("Unable to read active category from params.gateway.visca.active.category when Visca Gateway config params changed.");
		} else {
			int newActiveCat = (int)activeCatObj;
			if(this.activeCategory != newActiveCat) {
				this.getLogger().user("VISCA Gateway active category changed from "+this.activeCategory+" to "+newActiveCat);
				this.activeCategory = newActiveCat;
			}
		}
	}
	
	/*
	 * This is the main request handler and redirection for parameters 
	 *
	 * This method looks up the corresponding param and sees if it is valid, that
	 * the device is connected and that the parameter is currently editable
	 * as well as can we convert the value that was set to the param value.  If 
	 * all of the above checks are good then sends the request to the device
	 * and returns the response so the request can be completed (returning an
	 * ok or ng to the originating VISCA controller)
	 */
	@Override
	public ViscaGatewayResponseType handleViscaGatewaySetRequest(String inOid, Object target, ISessionId sessionId) {

		// Every branch below assigns resp, so null is never returned.
		ViscaGatewayResponseType resp = null;
		// A translator means the OID maps to a device parameter; otherwise preset and local OIDs
		// are handled further down.
		IGatewayTranslator translator = this.getTranslatorForOid(inOid);
		if(translator != null) {
			String deviceOid = translator.getDeviceParamOid(inOid);
			Param<?> deviceParam = this.getDevice().locateParam(deviceOid);
			ICameraModel cameraModel = this.getDevice().getCameraModel();
			//Only allow if the device is connected
			if(!this.getDevice().isOnline()) {
				this.logSetError(inOid, "camera not connected.");
				resp = ViscaGatewayResponseType.NotExecutable;
			//Only allow if there is a param corresponding to the provided OID for this device
			} else if(deviceParam == null){
				this.logSetError(inOid, "linked to invalid parameter "+deviceOid+" for this device.");
				resp = ViscaGatewayResponseType.NotSupported;
			//Only allow writing to the param if the parameter is writeable
			} else if (deviceParam.getAccess() == 0) {
				//Parameter is read only
				this.logSetError(inOid, "linked to parameter "+deviceOid+" which is read only.");
				resp = ViscaGatewayResponseType.NotExecutable;
			//Only allow writing to the param if it is currently executable
			} else if(!cameraModel.checkCommandExecutable(deviceOid)) {
				//Parameter is not writeable at this time
				this.logSetError(inOid, "linked to parameter "+deviceOid+" which is not executable at this time.");
				resp = ViscaGatewayResponseType.NotExecutable;
			} else if(target == null){
				this.logSetError(inOid, "new value is null");
				resp = ViscaGatewayResponseType.SyntaxError;
			} else {
				// A null result from conversion is the translator's signal that the VISCA value
				// has no device equivalent.
				Object reqValue = translator.convertValueForDevice(deviceOid, target);
				if(reqValue == null) {
					this.logSetError(inOid, "failed to convert value "+target+" for device parameter "+deviceOid);
					resp = ViscaGatewayResponseType.SyntaxError;
				//Check if the value for the request is valid to send to the device
				} else if(!this.getDevice().validateParamChange(deviceParam, reqValue)) {
					this.logSetError(inOid, "new value "+target + " is invalid when converted to request to set "+ deviceOid+" to "+reqValue);
					resp = ViscaGatewayResponseType.SyntaxError;
				} else {
				    Map<String, Object> cmdArgs = new HashMap<String, Object>();
				    cmdArgs.put(deviceOid, reqValue);

                    ICameraModelRequest request = null;
                    // The joystick enable parameter needs its own request type; every other
                    // translated parameter goes through a PTZ control request.
                    if (deviceOid.equals("ptzjoystick.enable")) {
                    this.getLogger().info("Request "+deviceOid+" reqValue "+reqValue + " gateway val "+target);
                        request = new PtzControlEnableRequest(cmdArgs, sessionId);
                    } else {
                    this.getLogger().info("Request "+deviceOid+" reqValue "+reqValue + " gateway val "+target);
                        request = new PtzControlRequest(cmdArgs, sessionId);
                    }
			    		// A rejected device request is reported to the controller as SyntaxError,
			    		// the same code used for bad values.
			    		ICameraModelResponse reqResp = cameraModel.executeRequest(request).getResponse();
			    		if(reqResp.isSuccess()) {
			    			resp = ViscaGatewayResponseType.Done;
			    		} else {
			    			this.logSetError(inOid, "request to change parameter "+deviceOid+" on device to "+reqValue+" failed with message "+reqResp.getMessage());
			    			resp = ViscaGatewayResponseType.SyntaxError;
			    		}
				}
			}
		} else if(inOid.startsWith("camera.preset")){
			resp = this.handlePresetRequest(inOid, target, sessionId);
		} else if(this.LOCAL_OIDS.contains(inOid)){
			resp = ViscaGatewayResponseType.Done;
		} else {
			this.logSetError(inOid, "Not translator for this requested OID.");
			resp = ViscaGatewayResponseType.NotExecutable;
		}
		return resp;
	
	}

	@Override
	public ViscaGatewayResponse handleViscaGatewayGetRequest(String visOid, Object target, ISessionId sessionId) {
		// Get requests skip the access and executability checks that sets perform; only online
		// state and parameter existence are checked.
		ViscaGatewayResponseType resp = null;
		Object respVal = null;
		IGatewayTranslator translator = this.getTranslatorForOid(visOid);
		if(translator != null) {
			String deviceOid = translator.getDeviceParamOid(visOid);
			Param<?> deviceParam = this.getDevice().locateParam(deviceOid);
			//Only allow if the device is connected
			if(!this.getDevice().isOnline()) {
				this.logSetError(visOid, "camera not connected.");
				resp = ViscaGatewayResponseType.NotExecutable;
			//Only allow if there is a param corresponding to the provided OID for this device
			} else if(deviceParam == null){
				this.logSetError(visOid, "invalid parameter "+deviceOid+" for this device.");
				resp = ViscaGatewayResponseType.NotSupported;
			} else {
				// Only index 0 of the parameter is read.
				Object deviceVal = deviceParam.getValue(0);
				if(deviceVal != null) {
					respVal = translator.convertValueFromDevice(deviceOid, deviceVal);
					if(respVal != null) {
						resp = ViscaGatewayResponseType.Done;
					} else {
						this.logSetError(visOid, "unable to translate value "+deviceVal+" from "+ deviceOid);
						resp = ViscaGatewayResponseType.SyntaxError;					}
				} else {
					this.logSetError(visOid, "failed to read current value for parameter "+ deviceOid);
					resp = ViscaGatewayResponseType.SyntaxError;
				}
			}
		} else if(this.LOCAL_OIDS.contains(visOid)){

			// Power is always reported as on, since it is not read from the device.
			if(visOid.equals("camera.power.on")) {
				respVal = 2;
				resp = ViscaGatewayResponseType.Done;
			} else if(visOid.equals("onscreen.menu.on")) {
				//Always return off
				respVal = 3;
				resp = ViscaGatewayResponseType.Done;
			} else {
				this.logSetError(visOid, "Not translator for this requested OID.");
				resp = ViscaGatewayResponseType.NotExecutable;
			}
		} else {
			this.logSetError(visOid, "Not translator for this requested OID.");
			resp = ViscaGatewayResponseType.NotExecutable;
		}
		// respVal stays null for every response other than Done.
		return new ViscaGatewayResponse(resp, respVal);
	}


	/**
	 * Target is the preset (shot) id; a non-Integer or null target yields SyntaxError without
	 * contacting the camera.
	 */
	protected ViscaGatewayResponseType handlePresetRequest(String inOid, Object target, ISessionId sessionId) {
		// Starts as SyntaxError so every path that does not reach a successful request returns it.
		ViscaGatewayResponseType result = ViscaGatewayResponseType.SyntaxError;
		int targetShotId = -1;
		if(target != null && (target instanceof Integer)) {
			targetShotId = (int)target;
			Map<String, Object> cmdArgs = new HashMap<String, Object>();
			cmdArgs.put("posid", targetShotId);
			
			ICameraModel model = this.getDevice().getCameraModel();
			
			ICameraModelRequest request = null;
			// Storing a preset sends both category ids; their -1 defaults are sent as-is when the
			// parameters were never read.
			if(inOid.equals("camera.preset.set")) {
				cmdArgs.put("dfltName", this.getRemoteShotName());
				cmdArgs.put("activecatid", this.activeCategory);
				cmdArgs.put("defaultcatid",this.defaultCategory); 
				request = new StoreOrUpdatePresetRequest(cmdArgs, sessionId);
			} else if(inOid.equals("camera.preset.cut")) {
				cmdArgs.put("activecatid", this.activeCategory);
				if(this.recallType == RecallType.Run) {
					request = new RunPresetRequest(cmdArgs, sessionId);
				} else if (this.recallType == RecallType.Cut) {
					request = new CutPresetRequest(cmdArgs, sessionId);
				} else {
					this.logSetError(inOid, "Invalid gateway recall type "+ this.recallType+" when handling preset recall request.");
					//Leave in default error response
				}
			} else {
				this.logSetError(inOid, "Invalid parameter when handling local preset request");
				//Leave in default error response
			}
			if(request != null) {
				ICameraModelResponse response = model.executeRequest(request).getResponse();
				if(response.isSuccess()) {
					result = ViscaGatewayResponseType.Done;
				} else {
					this.logSetError(inOid, "Preset request rejected by camera - "+response.getMessage());
				}
			}
		} else {
			this.logSetError(inOid, "Target is not an integer when handling local preset request");
		}
		return result;
	}



}
