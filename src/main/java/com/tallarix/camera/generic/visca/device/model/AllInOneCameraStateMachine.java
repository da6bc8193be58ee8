package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

/**
 * Implementation of the state machine for a camera system using the ALLinONE protocol.
 * Manages the camera's current state and adjusts the camera status param when a 
 * state change is made.
 */
public class AllInOneCameraStateMachine {
	
	/** Maximum time (in milliseconds) to wait for power on before going back to Standby. */
	private static final int WAIT_POWER_ON_TIMEOUT_MILLIS = 120000;
	
	/** The model of the camera. */
	private final AllInOneCameraModel cameraModel;
	
	/** The device the camera model represents. */
	private final GenericCameraDevice device;
	
	/** The object used to write to the log. */
	private final IGenericCameraLogger log;
	
	/**
	 * Flags below record the latest reported conditions even when the current state ignores them,
	 * so that LicenseValid can rebuild the right state when leaving UnLicensed.
	 */
	private GenericCameraState camState;
	private boolean pwrOn = false;
	private boolean menuActive = false;
	private boolean commsActive = false;
	private boolean versionValid = true;
	private boolean licenseValid = true;
	private boolean firmwareUpToDate = true;
	private boolean isAuthValid = true;
	private boolean closed = false;
	/**
	 * Set on every entry to WaitPowerOn; -1 until the first entry, so a timeout check made before
	 * that compares against the epoch and always exceeds the limit.
	 */
	private long waitStartMillis= -1L;
	
	
	/**
	 * Initializes a new state machine for the given camera model.
	 * @param cameraModel The camera being modeled.
	 */
	public AllInOneCameraStateMachine(final AllInOneCameraModel cameraModel) {
		this.cameraModel = cameraModel;
		this.device = cameraModel.getDevice();
		this.log = cameraModel.getLogger();
		this.camState = GenericCameraState.Initializing;
	}
	
	
	/**
	 * Gets the current state of the camera model.
	 * @return GenericCameraState
	 */
	public synchronized GenericCameraState getState() {
		return camState;
	}
	
	
	/**
	 * @return True if the Generic Camera is in the Ready state, otherwise False.
	 */
	public synchronized boolean isActive() {
		if (camState == GenericCameraState.Ready) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return True if the Generic Camera last authorization check was successful.
	 */
	public synchronized boolean isAuthenticated() {
		return isAuthValid;
	}
	
	/**
	 * @return True if the camera is neither initializing nor closed - it
	 * doesn't mean that comms are currently operating.
	 */
	public synchronized boolean isInitialized() {
		if ((camState != GenericCameraState.Initializing) && (camState != GenericCameraState.Closed)) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Processes a camera event and switches camera state accordingly.
	 * @param event The camera event that occurred.
	 */
	public synchronized void onEvent(final GenericCameraEvent event) {
		// Starting from the current state means any event not handled for this state leaves it
		// unchanged and runs no exit or entry actions.
		GenericCameraState newState = camState;
		switch (event) {
		case InitStart:
			newState = GenericCameraState.Initializing;
			commsActive = false;
			break;
		case InitComplete:
			// Resume in Offline, WaitPowerOn or Unlicensed mode
			if (licenseValid) {
				if (commsActive) {
					newState = GenericCameraState.WaitPowerOn;
				} else {
					newState = GenericCameraState.Offline;
				}
			} else {
				newState = GenericCameraState.UnLicensed;
			}
			break;
		case CommsEstablished:
			commsActive = true;
			if (camState == GenericCameraState.Offline) {
				newState = GenericCameraState.WaitPowerOn;
			}
			break;
		case PwrOn:
			pwrOn = true;
			if ((camState == GenericCameraState.Loading) || 
					(camState == GenericCameraState.Standby) ||
					(camState == GenericCameraState.WaitPowerOn)) {
				// Continue loading...
				if (versionValid) {
					if (firmwareUpToDate) {
						newState = GenericCameraState.Ready;
					} else {
						newState = GenericCameraState.OldFirmware;
					}
				} else {
					newState = GenericCameraState.InvalidCam;
				}
			}
			break;
		case PwrOnReq:
			if (camState == GenericCameraState.Standby) {
				newState = GenericCameraState.WaitPowerOn;
			}
			break;
		case PwrOffReq:
			pwrOn = false;
			if ((camState == GenericCameraState.Loading) ||
					(camState == GenericCameraState.Ready) ||
					(camState == GenericCameraState.Menu) ||
					(camState == GenericCameraState.InvalidCam) ||
					(camState == GenericCameraState.OldFirmware)) {
				// No longer active...
				newState = GenericCameraState.Standby;
			}
			break;
		case PwrStandby:
			pwrOn = false;
			if ((camState == GenericCameraState.Loading) ||
					(camState == GenericCameraState.Ready) ||
					(camState == GenericCameraState.Menu) ||
					(camState == GenericCameraState.InvalidCam) ||
					(camState == GenericCameraState.OldFirmware)) {
				// No longer active...
				newState = GenericCameraState.Standby;
			} else if (camState == GenericCameraState.WaitPowerOn) {
				// Standby reports while waiting are ignored until the 120000 ms window since
				// entering WaitPowerOn has passed.
				final long nowTime = System.currentTimeMillis();
				if (nowTime - waitStartMillis > WAIT_POWER_ON_TIMEOUT_MILLIS) {
					newState = GenericCameraState.Standby;
				}
			}
			break;
		case PwrCheckTimeout:
			if (camState == GenericCameraState.WaitPowerOn) {
				final long nowTime = System.currentTimeMillis();
				if (nowTime - waitStartMillis > WAIT_POWER_ON_TIMEOUT_MILLIS) {
					log.info("Too long waiting for power to turn on - return to Standby");
					newState = GenericCameraState.Standby;
				}
			}
			break;
		case MenuActive:
			menuActive = true;
			if (camState == GenericCameraState.Ready) {
				newState = GenericCameraState.Menu;
			}
			break;
		case MenuInactive:
			menuActive = false;
			if (camState == GenericCameraState.Menu) {
				if (versionValid) {
					if (firmwareUpToDate) {
						newState = GenericCameraState.Ready;
					} else {
						newState = GenericCameraState.OldFirmware;
					}
				} else {
					newState = GenericCameraState.InvalidCam;
				}
			}
			break;
		case VersionValid:
			versionValid = true;
			if (camState == GenericCameraState.InvalidCam) {
				if (firmwareUpToDate) {
					newState = GenericCameraState.Ready;
				} else {
					newState = GenericCameraState.OldFirmware;
				}
			}
			break;
		case VersionInvalid:
			// Fall through
		case VersionReqFail:
			versionValid = false;
			if ((camState == GenericCameraState.Ready) ||
					(camState == GenericCameraState.OldFirmware)) {
				newState = GenericCameraState.InvalidCam;
			}
			break;
		case CommsTimeout:
			this.commsActive = false;
			// These states are left alone because they are either not yet running, already
			// offline, or blocked for a reason that lost comms does not change.
			if ((camState != GenericCameraState.Initializing)
					&& (camState != GenericCameraState.Offline)
					&& (camState != GenericCameraState.Closed)
					&& (camState != GenericCameraState.UnLicensed)) {
				newState = GenericCameraState.Offline;
			}
			break;
		case LicenseValid:
			licenseValid = true;
			// Rebuilds the state from the recorded flags in priority order: closed, then comms,
			// power, version, firmware, menu, and otherwise Ready.
			if (camState == GenericCameraState.UnLicensed) {
				if (closed) {
					newState = GenericCameraState.Closed;
				} else if (!commsActive) {
					newState = GenericCameraState.Offline;
				} else if (!pwrOn) {
					// pwrOn is still false here after Offline entry reset it, so a camera that
					// regained comms but has not reported power lands in Standby.
					newState = GenericCameraState.Standby;
				} else if (!versionValid) {
					newState = GenericCameraState.InvalidCam;
				} else if (!firmwareUpToDate) {
					newState = GenericCameraState.OldFirmware;
				} else if (menuActive) {
					newState = GenericCameraState.Menu;
				} else {
					newState = GenericCameraState.Ready;
				}
			}
			break;
		case LicenseInvalid:
			licenseValid = false;
			// Closed is final for licensing; LicenseInvalid never reopens a closed camera.
			if (camState != GenericCameraState.Closed) {
				newState = GenericCameraState.UnLicensed;
			}
			break;
		case FirmwareUpToDate:
			firmwareUpToDate = true;
			if (camState == GenericCameraState.OldFirmware) {
				newState = GenericCameraState.Ready;
			}
			break;
		case FirmwareTooOld:
			firmwareUpToDate = false;
			if (camState == GenericCameraState.Ready) {
				newState = GenericCameraState.OldFirmware;
			}
			break;
		case CloseCamera:
			// closed is never cleared, so LicenseValid keeps returning to Closed after this.
			closed = true;
			newState = GenericCameraState.Closed;
			break;
		case AuthInvalid:
			isAuthValid = false;
			// Applies from any state, including Closed.
			newState = GenericCameraState.FailedAuth;
			break;
		case AuthValid:
			isAuthValid = true;
			if (camState == GenericCameraState.FailedAuth) {
				newState = GenericCameraState.WaitPowerOn;
			}
			break;
		}

		// Exit actions run against the old state before it is replaced, and entry actions after
		// the status param already reports the new one.
		if (newState != camState) {
			// State is changing.
			onExit(camState);
			log.info("Switching camera state from " + camState 
					+ " to " + newState + " on event " + event);
			setState(newState);
			onEntry(newState);
		}
	}


	/**
	 * Called when switching away from a state.
	 * @param oldState The current state before switching.
	 */
	private void onExit(final GenericCameraState oldState) {
		// Leaving Ready turns off the polling that entry into Ready turned on.
		if (oldState == GenericCameraState.WaitPowerOn) {
			//No longer waiting for power on.
			final GenericCommandSender cmdSender = cameraModel.getCommandSender();
			if (cmdSender != null) {
				cmdSender.stopWaitForPowerOn();
			}
		} else if (oldState == GenericCameraState.Ready) {
			// Not active any more
			cameraModel.onActive(false);
		}
	}

	/**
	 * Called when a state is entered.
	 * @param newState The new camera state.
	 */
	private void onEntry(final GenericCameraState newState) {
		final GenericCommandSender cmdSender = cameraModel.getCommandSender();
		// With no command sender, entry actions are skipped entirely, including the flag reset and
		// the WaitPowerOn start time.
		if (cmdSender != null) {
			switch (newState) {
			case Initializing:
				resetFlags();
				break;
			case Offline:
				resetFlags();
				// Listen for comms messages for while we are offline
				cmdSender.setOidLimits(cameraModel.getProtocolAdapter().getPingMsgs(newState));
				break;
			case Loading:
				// Listen for comms & power messages for while loading
				cmdSender.setOidLimits(cameraModel.getProtocolAdapter().getPingMsgs(newState));
				break;
			// These states share one limit set obtained for the specific state; the cases fall
			// through to the single call.
			case Standby:
				//Listen for comms & power on messages
			case InvalidCam:
				//Listen for comms & power & version messages
			case UnLicensed:
				//Listen for comms & power & version messages
			case OldFirmware:
				//Listen for comms, power & version messages
			case FailedAuth:
				//Listen for comms & power messages after authentication failed.
				cmdSender.setOidLimits(cameraModel.getProtocolAdapter().getPingMsgs(newState));
				break;
			// Ready lifts all OID limits so every message is processed; polling is enabled only
			// after the status read has been requested.
			case Ready:
				cmdSender.clearOidLimits();
				log.info("Device now ready - reading camera status.");
				cmdSender.readCameraStatus();
				// Now we can turn on the polling for this camera
				cameraModel.onActive(true);
				break;
			case Error:
				break;
			case Menu:
				cmdSender.setOidLimits(cameraModel.getProtocolAdapter().getMenuMsgs());
				break;
			case WaitPowerOn:
				// The start time must be set before waiting starts, as PwrStandby and
				// PwrCheckTimeout measure the timeout from it.
				this.waitStartMillis = System.currentTimeMillis();
				cmdSender.setOidLimits(cameraModel.getProtocolAdapter().getPingMsgs(newState));
				cmdSender.startWaitForPowerOn();
				break;
			case Closed:
				resetFlags();
				break;
			}
		}
	}
	
	
	/**
	 * Stores the specified state and updates the camera status param based on it.
	 * @param newState The camera state to set the status param to.
	 */
	private synchronized void setState(final GenericCameraState newState) {
		// The stored state changes even if updating the status param fails, so the machine and the
		// reported status can disagree.
		camState = newState;
		final int configState = camState.getConfigStatus();
		
		final Param<?> p = device.getParam(OIDUtils.getFrom("params.setup.configstatus"));
		if (p != null) {
			// Set param to new state.
			try {
				p.setValue(device, configState, 0, Param.UpdateType.Report);
				log.info("New state " + camState + ", config status set to " + configState);
			}
			catch (ParameterEncodingException e) {
				log.exception(e, "setting config status to " + configState);
			}
		} else {
			log.error("Failed to obtain parameter params.setup.configstatus when setting config status.");
		}
	}
	
	
	/**
	 * Resets the fields tracking the cameras state.
	 */
	private void resetFlags() {
		// licenseValid and firmwareUpToDate are deliberately kept, so a reset never clears an
		// unlicensed or old-firmware condition.
		pwrOn = false;
		menuActive = false;
		commsActive = false;
		versionValid = true;
		isAuthValid = true;
	}
	
	
	/**
	 * A state that the camera can be in.
	 */
	public enum GenericCameraState {
		Initializing(1),
		Offline(2),
		Loading(3),
		Standby(4),
		Ready(5),
		Menu(6),
		InvalidCam(7),
		Error(8),
		WaitPowerOn(9),
		UnLicensed(10),
		OldFirmware(11),
		FailedAuth(12),
		/**
		 * Closed reports 0 as its config status, unlike the other states which run from 1 to 12.
		 */
		Closed(0);
		
		private final int val;
		
		/**
		 * A state that the camera can be in.
		 * @param val The config status value for this state.
		 */
		private GenericCameraState(final int val) {
			this.val = val;
		}

		/**
		 * @return The value to write to the params.setup.configstatus
		 */
		public int getConfigStatus() { return val; }
	};
	
	
	/**
	 * An event that can occur on a camera, or be requested to occur by the engine, 
	 * which may cause a state change.
	 */
	public enum GenericCameraEvent {
		InitStart,
		InitComplete,
		CommsEstablished,
		PwrOn,
		PwrOnReq,
		PwrOffReq,
		PwrStandby,
		PwrCheckTimeout,
		MenuActive,
		MenuInactive,
		VersionValid,
		VersionInvalid,
		VersionReqFail,
		CommsTimeout,
		LicenseValid,
		LicenseInvalid,
		FirmwareUpToDate,
		FirmwareTooOld,
		CloseCamera,
		AuthInvalid,
		AuthValid,
	};
	
}
