/*
 * Maps command OID strings to factories that build ICameraModelRequest objects from request
 * arguments and a session id. It also keeps a separate map of optional-argument names for each
 * command. Subclasses fill both maps through the protected add and remove methods, with
 * populateMap supplying the eight preset and bank commands. Lookups never fail: an unknown command
 * yields a null request and an empty optional-argument list.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.AddBankRequest;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.device.model.requests.DeletePresetRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.requests.EraseBankRequest;
import com.tallarix.camera.generic.device.model.requests.EraseCameraRequest;
import com.tallarix.camera.generic.device.model.requests.RebuildBanksRequest;
import com.tallarix.camera.generic.device.model.requests.StorePresetRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GenericDeviceCommandMapper {
	
	/**
	 * Matches the constructor shape (Map, ISessionId) of the request classes, which lets
	 * populateMap register them as constructor references.
	 */
	public interface ICameraModelRequestFactory {
		public ICameraModelRequest getRequest(Map<String, Object> requestArgs, ISessionId sessionId);
	}
	
	private Map<String, ICameraModelRequestFactory> generatorMap = new HashMap<String, ICameraModelRequestFactory>();
	private Map<String, List<String>> optArgsMap = new HashMap<String, List<String>>();
			
	private static final List<String> NO_OPT_ARGS = Arrays.asList();

	/**
	 * Registering an existing key replaces its factory.
	 */
	protected void addToMap(String key, ICameraModelRequestFactory generator) {
		generatorMap.put(key, generator);
	}
	
	protected void removeFromMap(String key) {
		generatorMap.remove(key);
	}
	
	protected void populateMap() {

		// commands
		addToMap("cmds.store",  StorePresetRequest::new);
		addToMap("cmds.cut", CutPresetRequest::new);
		addToMap("cmds.edit", EditPresetRequest::new);
		addToMap("cmds.delete", DeletePresetRequest::new);
		addToMap("cmds.erase.bank", EraseBankRequest::new);
		addToMap("cmds.erase.camera", EraseCameraRequest::new);
		addToMap("cmds.add.bank", AddBankRequest::new);
		addToMap("cmds.rebuild.banks", RebuildBanksRequest::new);
	}

	protected void addToOptArgsMap(String key, List<String> optArgs) {
		optArgsMap.put(key, optArgs);
	}
	
	protected void removeFromOptArgsMap(String key) {
		optArgsMap.remove(key);
	}
	
	/**
	 * Registers nothing by default, so getOptArgs returns NO_OPT_ARGS for every command unless a
	 * subclass overrides this.
	 */
	protected void populateOptArgsMap() {
	}
	
	/**
	 * Returns null when no factory is registered for cmdOid; otherwise each call builds a fresh
	 * request.
	 */
	public ICameraModelRequest getRequest(String cmdOid, Map<String, Object> requestArgs, ISessionId sessionId) {
		ICameraModelRequest request = null;
		
		ICameraModelRequestFactory generator = generatorMap.get(cmdOid);
		if (generator != null) {
			request = generator.getRequest(requestArgs, sessionId);
		}
		
		return request;
	}
	
	/**
	 * Falls back to the shared fixed-size empty list, so callers must not add to the result.
	 */
	public List<String> getOptArgs(String cmdOid) {
		List<String> optArgsList = optArgsMap.get(cmdOid);
		if (optArgsList == null) {
			optArgsList = NO_OPT_ARGS;
		}
		return optArgsList;
	}
	
	

}
