/*
 * Describes erasing a bank with three settings: the bank id, the erase option, and whether presets
 * are forced to be deleted. Each comes from the convenience constructor when set and otherwise
 * from the superclass.
 */
package com.tallarix.camera.generic.device.model.requests;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;

import java.util.Map;

public class EraseBankRequest extends GenericBankRequest {
	
	public static final String CMD_TYPE = "ERASE_BANK";

	private Integer bankId = null;
	private Boolean force = null;
	private EraseOpts eraseOpt = null;
	
	/**
	 * Direct constructor
	 * @param args
	 * @param sessionId
	 */
	public EraseBankRequest(Map<String, Object> args, ISessionId sessionId) {
		super(args, sessionId);
	}
	
	public EraseBankRequest(Map<String, Object> args, ISessionId sessionId,
			ICameraModelResponseHandler responseHandler) {
		super(args, sessionId, responseHandler);
	}
	
	/**
	 * Convenience constructor
	 * @param bankId
	 * @param force
	 * @param sessionId
	 */
	public EraseBankRequest(int bankId, boolean force, ISessionId sessionId) {
		super(null, sessionId);
		this.bankId = bankId;
		this.force = force;
		// The convenience constructor always chooses DEL_BANK, so any other erase option reaches
		// this request only through the args map and the superclass.
		this.eraseOpt = EraseOpts.DEL_BANK;
	}

	@Override
	public String getCmdType() {
		return CMD_TYPE;
	}
	
	@Override
	public Integer getBankId() {
		if ( bankId == null ) {
			return super.getBankId();
		} else {
			return bankId;
		}
	}
	
	@Override
	public EraseOpts getEraseOption() {
		if ( eraseOpt == null ) {
			return super.getEraseOption();
		} else {
			return eraseOpt;
		}
	}
	
	public boolean forceDeletePresets() {
		// force is a Boolean so that a request built from a map, where it stays null, can defer to
		// super.getForce().
		if ( force == null ) {
			return super.getForce();
		} else {
			return force;
		}
	}
	
}
