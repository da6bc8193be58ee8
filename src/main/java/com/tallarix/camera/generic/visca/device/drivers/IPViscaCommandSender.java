package com.tallarix.camera.generic.visca.device.drivers;

import com.tallarix.camera.generic.communications.UDPListener;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.protocol.ViscaIPCommand;
import com.tallarix.camera.generic.visca.protocol.ViscaIPHeader;
import com.tallarix.camera.generic.visca.protocol.ViscaIPReply;
import com.tallarix.camera.generic.visca.protocol.ViscaProtocolAdapter;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialReply;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.bind.DatatypeConverter;

/**
 * Class to manage the connection to a visca camera over IP. It maintains a list
 * of sent commands, matches responses to sent commands and processes the replies.
 * 
 * Responsibilities include:
 *  1) Initialising to know the state of the camera at start-up.
 *  2) Regular polling to take info from a camera.
 *  3) Sending inquiry messages after a set command completes (see
 *     getInquireAfterSetMessages), optionally confirming the value is stable.
 *  4) Sending follow on messages after a successful command or reply
 *     (see getFollowOnMessages).
 */
public class IPViscaCommandSender extends GenericCommandSender implements UDPListener.IGenericProcessor {
    
	private final static int IP_VISCA_CAMERA_NUMBER = 1;
	
	private UDPListener udpconn;
    
	// Sequence number used for sending UDP packets.
	private int sequenceNumber;
	
	private IPViscaSentCommand lastSent;
	
	// 	List of sent commands, as hashed on their sequence number. 
	//
	private HashMap<Integer, IPViscaSentCommand> sentCommands = new HashMap<Integer, IPViscaSentCommand> ();
		
	private int port;
	
	private InetAddress cameraaddr;
	
	private IGenericCameraLogger log;
	
	private Object ackLock = new Object();
	
	// OIDs for control messages.  Note these are internal OIDs.
    public static final String IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER = "camera.if.reset";
    
    // OIDs which are always allowed to be processed
    private final static String[] alwaysAllowedOids = {
        IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER,
    };
    
	@Override
	protected String[] getAlwaysAllowedOids() {
	    return alwaysAllowedOids;
	}
    
    public static final int DEFAULT_MESSAGE_GAP_MILLIS 		= 0;
    public static final int DEFAULT_MESSAGE_TIMEOUT_MILLIS 	= 5000;
    
    // Set from Config
    private final int cfgMsgGapMillis;
    private final int cfgMsgAckTimeoutMillis;
    private final int cfgMsgDoneTimeoutMillis; 
    private final int cfgMsgInqTimeoutMillis;
    private final int inquireAfterSetDelayMillis;
    
    
    // Set from Param from GenericCameraModel listener onCameraOptionChanged 
    private int activeMsgAckTimeoutMillis;
    private int activeMsgInqTimeoutMillis;
    
    private static final int CAMERA_POWER_ON_REQ_RETRIES = 10;
    
    /**
     * Determine if the passed oid is a control OID.  Control commands are
     * sent as IP VISCA Control messages rather than device commands.
     */
    public boolean isControlCommand(String oid) {
    	if( oid.equals(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER) ) {
    		return true;
    	}
    	 	
    	return false;
    }
        
    private GenericCameraParamChangeRequest getSeqNumberResetRequest() {
    	GenericCameraCommand seqResetCommand = new GenericCameraCommand(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER, 0, true);
    	
       	GenericCameraParamChangeRequest[] msgList = getCameraMessageForParam(seqResetCommand, false);
       	
       	// Only single request in list 
       	return msgList[0];
       
       	
    }
    
    /**
	 * Statistics of message timings.
	 */
    private IPViscaSentCommand.MessageStats mstats = new IPViscaSentCommand.MessageStats();
	  
    /**
     * Construct command sender using config from model.
     * 
     * @param cameraModel
     * @param settings
     * @param msgGapMillis
     * @param msgAckTimeoutMillis
     * @param msgDoneTimeoutMillis
     * @param msgInqTimeoutMillis
     * @param inquireAfterSetDelay
     */
    public IPViscaCommandSender(AllInOneCameraModel cameraModel, ConnectionSettings settings, 
    		int msgGapMillis, int msgAckTimeoutMillis, int msgDoneTimeoutMillis, int msgInqTimeoutMillis, int inquireAfterSetDelay ) throws UnknownHostException {
        super(cameraModel);
        
        log = cameraModel.getLogger();
		
		// The counter starts at 0, the same state the reset control message produces.
		resetSequenceNumber(); 
        	       
        // UDP connection is not created until connect method called.
        // However, we maintain a store of the connection params so we can re-connect.
        cfgMsgGapMillis = msgGapMillis; 
      
        // Set standard and active ack timeouts same as default - we listen for model change params to update these
        cfgMsgAckTimeoutMillis  = msgAckTimeoutMillis;
        cfgMsgDoneTimeoutMillis = msgDoneTimeoutMillis;
        cfgMsgInqTimeoutMillis	= msgInqTimeoutMillis;

        // Active timeouts start at the configured values. onCameraOptionChanged can only raise
        // them, never set them below these values.
        activeMsgAckTimeoutMillis  	 = cfgMsgAckTimeoutMillis;
        activeMsgInqTimeoutMillis  	 = cfgMsgInqTimeoutMillis;
        
        inquireAfterSetDelayMillis   = inquireAfterSetDelay;
        
        log.debug("Loaded model configuration: msgGap=" + cfgMsgGapMillis 
        		+ "ms; ackTimeout=" + cfgMsgAckTimeoutMillis 
        		+ "ms; doneTimeout=" + cfgMsgDoneTimeoutMillis 
        		+ "ms;inqTimeout=" + cfgMsgInqTimeoutMillis 
        		+ "ms;");
        // Note the settings are assumed to have valid values.
        cameraaddr = InetAddress.getByName(settings.getSetting("address"));
        port = Integer.parseInt(settings.getSetting("port"));
        
        // Apply the current ack delay model parameter
        onCameraOptionChanged(cameraModel.getDevice().locateParam("params.model.camera.ackDelayMillis"));
    }
    
    @Override
    protected ViscaProtocolAdapter getProtocolAdapter() {
    	return (ViscaProtocolAdapter)super.getProtocolAdapter();
    }
    
    @Override
    protected AllInOneDevice getDevice() {
    	return (AllInOneDevice)super.getDevice();
    }
    
    protected int getCameraPowerOnRetries() {
    	return CAMERA_POWER_ON_REQ_RETRIES;
    }
    
	@Override
	public boolean connect() {
		
		// Register a new listener with the UDPListener class
		// The listener we registers is the current class
		udpconn = UDPListener.registerProcessor(cameraaddr, port, this);

		if(udpconn != null) {
			if( udpconn.isConnected() ) {
				log.info("Registered UDP listener on port " + port + " - already connected");
				connected();
			} else {
			  log.info("Registered UDP listener on port " + port + " - not yet connected.");
			}
		    return true;
		} else {
			
			log.error("Failed to register with UDP listener.");
			
			return false;
		}
	}

	@Override
	public void refresh() {
		
		if( udpconn != null) {
			// Send refresh commands if model is marked as active only
			if( getCameraModel().isActive() ) {
				readCameraStatus();
			}
		} else {
			// With no UDP listener yet, a refresh only tries to connect. The status is read on a
			// later refresh.
			connect();
		}
	}

	/**
     * Resets the command sequence number.  Generally done after sending reset
     * command.
     */
    protected void resetSequenceNumber() {
    	sequenceNumber = 0;
    }
	
    /**
     * This sends UDP message to Camera, builds and saves a {@link IPViscaSentCommand}
     * using the passed in {@link GenericCameraParamChangeRequest}
     * 
     * Sets lastSent to the object saved in sentCommands list.
     * 
     * Waits on ackLock for the reply, which is notified once
     * processIncomingMessage has dealt with a received message.
     * 
     * Will not send if the class has been closed.
     */
	@Override
	protected void sendMessage(GenericCameraParamChangeRequest req)
			throws IOException {

		if (isClosed()) {
			return;
		}

		if(udpconn == null) {
			return;
		}

		byte[] bytes = req.getMessageBytes();

		String oidStr = req.getOidString();

		// The reset control message must go out with sequence number 0, so the counter is cleared
		// before it is stamped into the header.
		if (oidStr.equals(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER)) {
			resetSequenceNumber();
		}

		// The sequence number is written into the request's own bytes, so a requeued request is
		// stamped again with a new number when it is sent.
		ViscaIPHeader.setSequenceNumber(bytes, sequenceNumber);

		req.setMessageBytes(bytes);

		// addSentCommand is called before the send, so a reply that arrives at once can still be
		// matched by its sequence number. Any older entry with the same number is closed and
		// replaced.
		lastSent = addSentCommand(sequenceNumber, oidStr,
				req.isAckRequired(), req.isPollingMessage(), req);

		if (req.hasTarget()) {
			lastSent.setTarget(req.getTarget());
		}

		// The placeholder bytes are only used for the debug hex string when the message has no
		// bytes.
		String msgHexStr = DatatypeConverter.printHexBinary(bytes != null ? bytes
				: new byte[]{-34, -83});

		log.debug("SEND: seq: " + sequenceNumber + " oid: " + oidStr
				+ " data: " + msgHexStr + ", cursize: "
				+ (getQueueSize() + 1));

		// The counter advances once for each request, not for each retransmit, so resends reuse
		// the number already stored in sentCommands.
		sequenceNumber++;
	
      // The whole send/wait/resend cycle runs under ackLock, and handleReceivedCommand takes the
      // same lock before processing a reply. ackLock.wait releases it, so replies are only
      // processed while this thread is waiting. A send failure completes the command with SEND_ERR,
      // clears its stored entry and ends the loop; it is not retried here.
      synchronized (ackLock) {
    	  
        // Keep trying until the reply has been processed 
        while( ! lastSent.isComplete() ) {
        
        	// Send message to camera.
			if (udpconn.send(cameraaddr, bytes)) {
				lastSent.sent();
			} else {
				lastSent.sendError("UDP Connection error");
				clearSentCommand(lastSent.getSeqNum());
				continue;
			}
	        
	        // Wait for camera to reply to message
	        //
	        long start = System.currentTimeMillis();
			boolean waitingForAck;

			// Set timeout time to ack time (waiting for an ack) or inquiry
			// time (no ack expected)
			long timeToWait;
			if (lastSent.isAckRequired()) {
				waitingForAck = true;
				timeToWait = activeMsgAckTimeoutMillis;
			} else {
				waitingForAck = false;
				timeToWait = activeMsgInqTimeoutMillis;
			}
			
			long timeLeft = timeToWait;
			  
			// Waits in slices, because wait can return early on any notifyAll, not only the one
			// for this message. timeLeft is recomputed from the start time after each wake-up.
			while (timeLeft > 0) {
				  try {
					// Wait for notify in handleReceivedCommand 
					ackLock.wait(timeLeft);
				  } catch (InterruptedException e) {
					// restore the interrupted status of the awakened thread
					Thread.currentThread().interrupt();
				  }
	        
		        // Have we received the cmd reply?  Note if we timeout, we just
	        	// move on.
				if (!lastSent.isComplete()) {
					
					// Caution - could be interrupted, so not accurate
					long timeElapsed = System.currentTimeMillis() - start;
					timeLeft = timeToWait - timeElapsed;
					
					// Ack received - now wait for the message to complete.
					if (waitingForAck && lastSent.isAckReceived()) {
						
						// If the done timeout is zero, keep the remaining
						// ack wait time.
						if( cfgMsgDoneTimeoutMillis > 0) {
							timeToWait = cfgMsgDoneTimeoutMillis;
							timeLeft = timeToWait;
							start = System.currentTimeMillis();
						}
						waitingForAck = false;
					} 
				} else {
					
					// Complete received - wait for gap before sending
					// next message.
					//
					if( cfgMsgGapMillis > 0) {
						
						start = System.currentTimeMillis();
						timeLeft = cfgMsgGapMillis;

						// Wait for message gap time - the while loop will keep
						// going until the gap time has passed.
						while( timeLeft > 0) {
							
							try {
								ackLock.wait(timeLeft);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							timeLeft = cfgMsgGapMillis - (System.currentTimeMillis() - start);
						}
					}
			        
					// Reply received, no need to re-send, exit the while loop.
			        break;
				}
			}

	        // We either received a request complete reply or we timed out.
	        if ( !lastSent.isComplete() ) {
	        		
	        	log.warn("UDP timeout when sending message " + lastSent.getOid()
	        					+ " with sequence number " + lastSent.getSeqNum());
	        	
	            // A first timeout with no ack calls timeout(true). A timeout after a resend, or
	            // after an ack was already seen, calls resendTimeout. When that happens for the
	            // version inquiry, the camera is also marked invalid.
	            if( ! lastSent.isResent() && ! lastSent.isAckReceived() ) {
	                lastSent.timeout(true);
	            } else {
	                lastSent.resendTimeout();
	                if( lastSent.getOid().equals("camera.version") ) {
	                    getCameraModel().setCamValidity(false, true);
	                }
	            }
	            
	            checkConnection();
	        }
	        
        } // end while
    } // end sync
}
	
	@Override
	public boolean readCameraStatus() {
		
		// Read the camera status, resetting the sequence number first
		return readCameraStatus(true);
    }

	@Override
	public boolean updateCameraStatus() {
		
		// Updates the cameras parameter values without initialising
		return readCameraStatus(false);
	}
    
	private boolean readCameraStatus(boolean doInit) {
		
		boolean retval = false;
        
        GenericCameraParamChangeRequest[] reqList = null;
        
        ViscaProtocolAdapter protocolAdapter = getProtocolAdapter();
        AllInOneDevice device = getDevice();
        
        // Fail if there is no protocol adapter
        if( protocolAdapter == null ) {
            return false;
        }
        
        try {
            GenericCameraCommand[] initList = null;
            
            if( doInit ) {
            	
                // This message doesn't require an ack
                requestSequenceNumberReset();
                
                
                
                // Get commands
                initList = protocolAdapter.getInitCommandList();
                
            } else {
                
                // Get commands
                initList = protocolAdapter.getCameraStatusRequestCommandList();
                
            }
            
            // Send update to progress param
            //
            Param<?> progParamLabel = device.locateParam("params.progress.label");
            
            try {
                progParamLabel.setValue(device, "Reading camera settings ", 0, Param.UpdateType.Report);
            } catch (ParameterEncodingException | NullPointerException e) {
                log.exception(e, "when setting progress label");
            }
            
            // Send update to progress param
            //
            Param<?> initProgressParam = device.locateParam("params.progress.progress");
            
            try {
                initProgressParam.setValue(device, Integer.valueOf(0), 0, Param.UpdateType.Report);
                
            } catch (ParameterEncodingException | NullPointerException e) {
                log.error("Exception " + e + " when trying to update init progress");
            }
            
            // Send the messages for each command, reporting progress.
            //
            int cmdCount = 0;
            int numCommands = initList.length;
            // Progress is reported about every tenth of the list. For example, 25 commands give a
            // step of 2, and progress 4, 8, ... percent; fewer than 10 commands report after each
            // one.
            int cmdStep = initList.length/10;
            if( cmdStep < 1) {
                cmdStep = 1;
            }
            for(GenericCameraCommand command : initList) {
                
            	// Read values from camera
                reqList = getCameraMessageForParam(command, true);
                
                if( reqList != null ) {
                	for(GenericCameraParamChangeRequest req : reqList) {
                		
                		// False = Don't force queue
						sendParamChange(req, false, false);

                	}
                }
            
                if( (++cmdCount % cmdStep) == 0) {
                    byte newProg = (byte)( (cmdCount * 100) / numCommands);
                    GenericCameraParamChangeRequest[] sendReqList = GenericCameraParamChangeRequest.getSenderRequest("sender.init.progress", newProg);
                    sendParamChange(sendReqList[0], false, false);
               }                
            }

            // Send message to indicate completion.
            GenericCameraParamChangeRequest[] sendReqList = GenericCameraParamChangeRequest.getSenderRequest("sender.init.complete", (byte)100);
            sendParamChange(sendReqList[0], false, false);

            retval = true;
    
        } catch(Exception ae) {
        	log.exception(ae, "when sending commands to read camera status");
        }
        
        return retval;
    }
	
    @Override
    public void poll(String[] oidsToPoll) {
        GenericCameraParamChangeRequest[] reqList = getRequestList(oidsToPoll, true);
        for(GenericCameraParamChangeRequest req : reqList) {
            sendParamChange(req, true, false);
        }
    }
    
    /**
     * Processes a received packet and notifies any thread waiting
     * on a reply in sendMessage.
     */
    @Override
    public boolean handleReceivedCommand(byte[] packet) { 
    	try {
            // Processing and notifyAll happen under ackLock, so the sender thread sees the updated
            // command state when it wakes.
            synchronized(ackLock) {
            	processIncomingMessage(packet);
            	
            	// Notify in case something is waiting for this message
            	ackLock.notifyAll();
            }
    	} catch(Exception ex) {
    		log.exception(ex, "when handling incoming message.");
    	}
    	
    	// Always returns true, even when processing throws, because the exception is logged here.
    	return true;
	}
    
    
    /**
     * Processes the incoming message from the camera.
     * 
     * Matches up with the stored copy in sentCommands, which it removes once
     * it has been responded to fully.  Messages without a matching stored
     * command are logged and ignored.
     * 
     * @param inBytes
     */
    protected void processIncomingMessage(byte[] inBytes) {
    	byte[] payload;
    	int seqnum;
    	ViscaIPHeader header = null;
    	ViscaSerialReply serialReply = null;
    	
    	ViscaIPReply reply = new ViscaIPReply(inBytes);
    	
    	header = reply.getHeader();
    	serialReply = reply.getPayload();
    	payload = serialReply.getPayload();
    	
    	// Match to what was sent out.
    	// 
    	seqnum = header.getSequenceNumber();
    	IPViscaSentCommand sentCmd = getSentCommandFromSeqnum(seqnum);
    	    	
    	log.debug("RX message with seq " + seqnum + ": {" + DatatypeConverter.printHexBinary(inBytes) + "}");
    	
    	// These messages are unknown commands with no matching seq numbers.
    	//
		if( sentCmd == null ) {
			try {
				String byteString = 
						"{" 
						+ DatatypeConverter.printHexBinary(payload != null ? payload : new byte[]{-66, -17})
						+ "}";
									
				log.warn( IPViscaSentCommand.logUnexpected(seqnum,"No stored command for msg " + byteString) );
				
    		} catch ( NumberFormatException e) {
    		
    			log.error(IPViscaSentCommand.logUnexpected(seqnum, "No stored command for msg. Message display raised exception " + e) );
    		}
			setLastRxTime(System.currentTimeMillis(), false);
			return;
    	} ;  
    	
    	// Header type 1 is a device reply and type 2 is a control reply. Any other type marks the
    	// command with a receive error.
    	switch(header.getType() ) {
    	
    	// Device command
    	case ViscaIPHeader.DEVICE_COMMAND_TYPE:
    		processDeviceCommandReply(header, serialReply, sentCmd);
    		break;
    		
    	// Control command
    	case ViscaIPHeader.CONTROL_COMMAND_TYPE:
    		processControlCommandReply(header, serialReply, sentCmd);
    		break;
    		
        default:
        	sentCmd.rxError("Unknown Visca msg type");
    		break;
    	}
    	
    	// Message is complete, so can remove it
    	//
    	if( sentCmd.isComplete() ) {
    		clearSentCommand(sentCmd.getSeqNum());
    	}
	}
    
    /**
     * Processes a VISCA device command reply message.
     * 
     * It handles acks, errors, completions and then command replies.
     * 
     * param header
     * param reply
     * param sentCmd
     */
    private void processDeviceCommandReply(ViscaIPHeader header, ViscaSerialReply reply, IPViscaSentCommand sentCmd) {
    	GenericCameraDevice device = getDevice();
    	ViscaProtocolAdapter protocolAdapter = getProtocolAdapter();
	    
	    // Only device command replies (sub type 0x11) are expected
	    if( header.getSubType() != ViscaIPHeader.DEVICE_COMMAND_REPLY_TYPE ) {
	    	sentCmd.rxError("Unexpected Device Command Message Type 0x" + Integer.toHexString(header.getSubType()));
	    	return;
	    } 
	    
	    if( reply.isAck() ) {
	    	sentCmd.ackReceived();
	    	setLastRxTime(System.currentTimeMillis(), true);
	    } else if( reply.isError() ) {
	    	
	    	sentCmd.errReceived(reply.getErrorType());
	    	
	    	setLastRxTime(System.currentTimeMillis(), false);
	    	
	    	// Resend the original message if it's set to retry if 
	    	// the command failed.
	        //
			GenericCameraParamChangeRequest req = sentCmd.getRequest();
			// Retried requests are queued again with forced queueing. A non-retried command error
			// is treated as complete so its inquiries and follow-ups still run.
			if (req.retryOnFail()) {
				
				log.info("Error message received - requeuing message with oid " + sentCmd.getOid());

				sendParamChange(req, req.isPollingMessage(), true);
				
			} else {
				// In the case of a command, if we get an error but no retry then
				// process it as a completed command.
				if( req.isCmdMessage() ) {
					
					onCommandComplete(sentCmd);
				}
			}            
	    	
	    } else if ( reply.isCommandComplete() ) {
	    	
	    	// We can react to the completion
	    	//
	    	setLastRxTime(System.currentTimeMillis(), true);
	    	
	    	sentCmd.completeReceived();
	    	onCommandComplete(sentCmd);
	    	
	    	
	    } else if( reply.isCommandReply() ) {
	    	
	    	setLastRxTime(System.currentTimeMillis(), true);
	    	
	    	// The target is read before completeReceived because the preset query reply does not
	    	// carry the target, so it is taken from the stored request.
	    	int target = sentCmd.getTarget();
	    	sentCmd.completeReceived();
	    	
	    	protocolAdapter.processViscaPayload(getCameraModel(), sentCmd.getOid(), reply.getPayload(), target);
	    	

	        // If the request has a stable flag set, check if the returned
	        // value is stable.  If not, the request is resent after a delay.
	        // 
	        GenericCameraParamChangeRequest thisReq = sentCmd.getRequest();
	        
	        boolean resend = false;
	        
	        if( thisReq.isConfirmStable() ) {
	        	
	        	// Gets the pan / tilt values from the device
	        	if( sentCmd.getOid().equals("ptzjoystick.pos.pantilt") ) {
	                
	                Integer newPan  = device.getIntValueFromParam("ptzjoystick.pos.pantilt.pan", 0, false); 
	                Integer newTilt = device.getIntValueFromParam("ptzjoystick.pos.pantilt.tilt", 0, false);
	                
	                resend = thisReq.retryOnPanTiltCheckStable(newPan, newTilt);
	                
	                if( resend ) {
	                    
	                    log.debug("Resending request for " + sentCmd.getOid() + " - not yet stable. Last pan was " 
	                		+ newPan + "; Last tilt was "+ newTilt);
	                    
	                    // Stable checking sends the same request again after the adapter's gap
	                    // until the retry check reports the value unchanged or runs out.
	                    sendParamChangeAfterDelay(thisReq, thisReq.isPollingMessage(), protocolAdapter.getConfirmStableMsgGapMillis(thisReq));
	                    
	                } else {
	                    
	                    log.debug("Value for " + sentCmd.getOid() + " - now stable. Last pan was " 
		                		+ newPan + "; Last tilt was "+ newTilt);
	                }
	            } else {
	                
	                Integer newVal;
	                
	                newVal = device.getIntValueFromParam(sentCmd.getOid(), 0, false);
	                
	                resend = thisReq.retryOnCheckStable(newVal);
	                
	                if( resend ) {
	                    
	                    log.debug("Resending request for " + sentCmd.getOid() + " - not yet stable. Last value was " + newVal);
	                    
	                    sendParamChangeAfterDelay(thisReq, thisReq.isPollingMessage(), protocolAdapter.getConfirmStableMsgGapMillis(thisReq));
	                    
	                } else {
	                	
	                	 log.debug("Value for " + sentCmd.getOid() + " - now stable. Last value was " + newVal);
	                }
	            }
	        }
	        
	        // No need to do this if waiting for a resend
	        if( resend || (! getCameraModel().isActive() || sentCmd.isPoll()) ) {
	            
	            return;
	        }
	        
	        // Send any follow on messages set up for this oid
	        //
	        GenericCameraParamChangeRequest[] reqList = getFollowOnMessages(sentCmd.getOid(), true);
	        
	        int sendDelayMillis = protocolAdapter.getFollowOnMsgDelayMillis(sentCmd.getOid());
	        if( reqList != null && reqList.length > 0 ) {
	            
	            for(GenericCameraParamChangeRequest req : reqList) {
	                
	                if( sendDelayMillis > 0 ) {
	                    
	                    sendParamChangeAfterDelay(req, req.isPollingMessage(), sendDelayMillis);
	                    
	                } else {
	                    
	                    sendParamChange(req, req.isPollingMessage(), false);
	                    
	                }
	            }
	        }      
		    
	    } else {
	    	sentCmd.rxError("Unexpected command type.");
	    	
	    	protocolAdapter.processViscaPayload(getCameraModel(), sentCmd.getOid(), reply.getPayload(), sentCmd.getTarget());
	    }
    }

    private void onCommandComplete(IPViscaSentCommand sentCmd) {
    	
    	GenericCameraParamChangeRequest[] reqList;
    	// If model is active, send inquiries or follow on messages
    	
    	if( getCameraModel().isActive() ) {
    		
    		// Inquire after set returns the inquiry messages only
    		// 
    		reqList = getInquireAfterSetMessages(sentCmd.getOid(), sentCmd.isPoll());
    		
    		if(reqList.length > 0) {
    			
    			for(GenericCameraParamChangeRequest req : reqList) {
    				
    				// Stable-confirm inquiries use the adapter's gap. Other inquiries use the
    				// configured delay, or are queued at once when the delay is 0.
    				if( req.isConfirmStable() ) {
    					sendParamChangeAfterDelay(req, true, getProtocolAdapter().getConfirmStableMsgGapMillis(req));
    					
    				} else  if( inquireAfterSetDelayMillis > 0) {
    					sendParamChangeAfterDelay(req, true, inquireAfterSetDelayMillis);
    					
    				} else {
    					sendParamChange(req, true, false);
    				}
    			}
    			// Follow on msgs aren't sent when inquiries are sent
    			
    		} else {
    			
    			if( ! sentCmd.isPoll() ) {

    				reqList = getFollowOnMessages(sentCmd.getOid(), true);
    				int sendDelayMillis = getProtocolAdapter().getFollowOnMsgDelayMillis(sentCmd.getOid());
   
    				for(GenericCameraParamChangeRequest req : reqList) {
    					if( sendDelayMillis > 0 ) {
    						sendParamChangeAfterDelay(req, true, sendDelayMillis);
    					} else {
    						sendParamChange(req, true, false);
    					}
    				}
    			} 
    		}       		
    	}        	

    }
    
    /**
     * Processes a VISCA control command reply message
     * 
     * It has two paths, one for control set messages, the other for control
     * reply messages.
     * 
     * param header
     * param reply
     * param sentCmd
     */
    private void processControlCommandReply(ViscaIPHeader header, ViscaSerialReply reply, IPViscaSentCommand sentCmd) {
    	byte[] payload;
    	
    	payload = reply.getPayload();
    	
    	if( header.isControlSetMessage() ) {
    		processControlSetReply(sentCmd, payload);
    	} else if( header.isControlReplyMessage() ) {
    		processControlReply(sentCmd, payload);
    	} else {
    		log.info("VISCA IP Unknown Control message");
    		sentCmd.errReceived("Received unexpected IP VISCA CONTROL message.");
    	}
	}
    
    private void processControlReply(IPViscaSentCommand sentCmd, byte[] payload) {
    	byte msgType;
    	
    	if( payload.length > 0 ) {
    		msgType = payload[0];
    					    	
	    	switch( msgType ) {
	    	
	    	// Ack
	    	case 1:
	    		
	    		// We only get an ack. for the reset message 
	    		if( sentCmd.getOid().equals(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER) ) {
	    			
		    		setLastRxTime(System.currentTimeMillis(), true);
	    			sentCmd.completeReceived();
	    			
	    		} else {
	    			sentCmd.errReceived("Received unexpected IP VISCA CONTROL ACK message.");
	    		}
	    		
	    		break;
	    		
	    	default:
	    		sentCmd.errReceived("Received unknown IP VISCA CONTROL reply message " + DatatypeConverter.printHexBinary(payload));
	    	}
    	}
    }
    
    private void processControlSetReply(IPViscaSentCommand sentCmd, byte[] payload) {
		byte msgType;
		
		if( payload.length > 0 ) {
			msgType = payload[0];
			
			switch( msgType ) {
			
			// Reset message
			case 1:
				
				sentCmd.rxError("Unexpected IP VISCA CONTROL reset message.");
				
				// Request a sequence number reset
				requestSequenceNumberReset();
				
				break;
				
			// Error message
			case 15:
				
				if( payload.length > 1 ) {
					
					byte msgErr = payload[1];
					
					switch(msgErr) {
					
					// Sequence number error
					case 1:
						
						sentCmd.seqError("Received IP VISCA CONTORL seq error message");
						
						// Request a sequence number reset unless the command
						// was already resent.
						// 
						if(! sentCmd.isResent() ) {
						 
							requestSequenceNumberReset();
						
						}
						break;
						
					// Abnormal error
					case 2:
						sentCmd.errReceived("Received IP VISCA CONTROL abnormal err msg");
						break;
						
					default:
						sentCmd.errReceived("Received unknown IP VISCA CONTROL err message " + DatatypeConverter.printHexBinary(payload));
						break;
					}
				} else {
					sentCmd.errReceived("Received unknown IP VISCA CONTROL err message " + DatatypeConverter.printHexBinary(payload));
				}
						
				break;
				
			default:
				sentCmd.errReceived("Received unknown IP VISCA CONTROL message " + DatatypeConverter.printHexBinary(payload));
				break;
			}
		} else {
			sentCmd.errReceived("Received IP VISCAL CONTROL message with no payload");
		}
	}
    
    // Creates a reset seq number request and sends the request to the queue.
    private void requestSequenceNumberReset() {
    	GenericCameraParamChangeRequest req = getSeqNumberResetRequest();
        sendParamChange(req, false, true); 
    } 
    
	@Override
	public GenericCameraParamChangeRequest[] getCameraMessageForParam(GenericCameraCommand command, boolean isPoll) {

		GenericCameraParamChangeRequest[] reqList = null;
		
		Object value = command.getValue();
		
        // Only Integer values, Integer arrays or no value are accepted. Any other value type
        // returns an empty list and is logged as an error.
        if( value != null && ! (value instanceof Integer) && ! (value instanceof Integer[])) {
        	
        	reqList = new GenericCameraParamChangeRequest[0];
        	
            log.error("getCameraMessageForParam "
            		+ command.getOidString() 
            		+ " passed value " + value + " of type " + value.getClass() + " Only integer values supported.");

        } else if( command.isCommand() ) {
        	
        	reqList = getCameraCommandForParam(command, isPoll);

        } else {
        	
        	reqList = getCameraQueryForParam(command,  isPoll);
        }

        return reqList;
       
	}
    
	protected boolean isCommandAllowed(GenericCameraCommand command) {
		
		if (command.getOidString().equals("ptzjoystick.teleconvert.on")) {
			
			// Only send teleconvert message if enabled (read/write access).
			//
			Param<?> param = getDevice().locateParam(command.getOidString());

			// Teleconvert is only allowed when its param exists with access 1.
			if (param == null || param.getAccess() != 1) {
				log.info("Rejecting request to set teleconvert - it is currently disabled.");
				return false;
			}
		}

		return true;
	}
	
	private GenericCameraParamChangeRequest[] getCameraCommandForParam(GenericCameraCommand command, boolean isPoll) {
		
        boolean ack = true;
        byte type;
        byte subtype;
        boolean reject = false;
        boolean isCmd = true;
        boolean updateAllowed = true;
        
        ViscaProtocolAdapter protocolAdapter = getProtocolAdapter();
        
        GenericCameraParamChangeRequest[] reqList = new GenericCameraParamChangeRequest[0];
        
        if( ! isCommandAllowed(command) ) {
        	
        	command.setReject(true);
        	
        	return reqList;
        }
        
		if( isControlCommand(command.getOidString()) ) {
			
			if( command.getOidString().equals(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER)) {

				// Reset command does not have an ack request (so is only sent)
				// Set up sequence number and serial command
				//
				ViscaSerialCommand cmd = protocolAdapter.getViscaResetSeqNumberCommand();

				cmd.setOid(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER);
		        
				reqList = new GenericCameraParamChangeRequest[1];

				// Control command type 2, control set sub type 0
				byte[] msgbytes = new ViscaIPCommand(new ViscaIPHeader (ViscaIPHeader.CONTROL_COMMAND_TYPE, ViscaIPHeader.CONTROL_COMMAND_SET_TYPE, cmd), cmd).getCommandBytes();

				reqList[0] = new GenericCameraParamChangeRequest(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER, 0, msgbytes, isCmd, false, false, false, false);

			}

		} else {
			
			ViscaSerialCommand cmd = null;

			ViscaSerialCommand[] commands = protocolAdapter.getCommandsForOid(getCameraModel(), command);
			
			int msgCount;
			int index = 0;
			
			if( commands != null && commands.length > 0 ) {
				
				msgCount = commands.length;
				
				reqList = new GenericCameraParamChangeRequest[msgCount];

				for(ViscaSerialCommand cmdObj : commands ) {

					// Device command type 1, sub type 0
					type = ViscaIPHeader.DEVICE_COMMAND_TYPE;
					subtype = ViscaIPHeader.DEVICE_COMMAND_SET_TYPE;
					
					cmd = cmdObj;
					String cmdOid = cmd.getOid();

					// Every serial command is addressed to camera 1, since each IP connection
					// reaches a single camera.
					cmd.setAddress(IP_VISCA_CAMERA_NUMBER);
					
					ViscaIPCommand ipcommand = new ViscaIPCommand(
							new ViscaIPHeader (type, subtype, cmd), cmd);

					GenericCameraParamChangeRequest req = new GenericCameraParamChangeRequest(cmdOid, 0, 
							ipcommand.getCommandBytes(), isCmd, updateAllowed, ack, isPoll, reject);
					
					reqList[index++] = req;
				}

			}
		}
		
		return reqList;
	}
	
	private GenericCameraParamChangeRequest[] getCameraQueryForParam(GenericCameraCommand command, boolean isPoll) {
		
		
        boolean ack = false;
        byte type;
        byte subtype;
        boolean reject = false;
        boolean isCmd = false;
        boolean updateAllowed = true;
        
        GenericCameraParamChangeRequest req;
        
        // The sequence number reset is always built as a control command
        // 
        if( command.getOidString().equals(IP_VISCA_CONTROL_CMD_RESET_SEQ_NUMBER) ) {
        	
        	return getCameraCommandForParam(command, isPoll);
        	
        }
        
        ViscaProtocolAdapter protocolAdapter = getProtocolAdapter();
		
		ViscaSerialCommand cmd = null;

		ViscaSerialCommand[] commands = protocolAdapter.getQueriesForOid(getCameraModel(), command);

		
		int msgCount;
		int index = 0;
		
		if( commands != null && commands.length > 0 ) {
			
			msgCount = commands.length;
			
			GenericCameraParamChangeRequest[] reqList = new GenericCameraParamChangeRequest[msgCount];

			// Device command type 1, inquiry sub type 0x10
			type = ViscaIPHeader.DEVICE_COMMAND_TYPE;
			subtype = ViscaIPHeader.DEVICE_COMMAND_QUERY_TYPE;
			
			for(ViscaSerialCommand cmdObj : commands ) {

				cmd = cmdObj;
				String cmdOid = cmd.getOid();

				cmd.setAddress(IP_VISCA_CAMERA_NUMBER);
				
				ViscaIPCommand ipcommand = new ViscaIPCommand(
						new ViscaIPHeader (type, subtype, cmd), cmd);

				 req = new GenericCameraParamChangeRequest(cmdOid, 0, 
						ipcommand.getCommandBytes(), isCmd, updateAllowed, ack, isPoll, reject);
				
				// Preset query doesn't return the requested target value, so we store it here
				if( cmdOid.equals("camera.preset.query")) {
					// The value here must be an Integer, or the cast fails. Update is turned off
					// so the reply does not overwrite the param.
					req.setTarget((Integer)command.getValue());
					
					// Don't update the actual value
					req.setUpdateAllowed(false);
				}

				reqList[index++] = req;
			}
			
			return reqList;
		} else {
			return new GenericCameraParamChangeRequest[0];
		}
	}
	
	/**
	 * Add on messages which perform reads after settings.
	 * @param oidStr
	 * @param wasPoll
	 * @return array of inquiry messages (empty if none)
	 */
	protected GenericCameraParamChangeRequest[] getInquireAfterSetMessages(String oidStr, boolean wasPoll) {
	    
	    ViscaProtocolAdapter protocolAdapter = getProtocolAdapter();
	    
	    String inqOid = protocolAdapter.getInquireAfterSetOid(oidStr);
	    GenericCameraParamChangeRequest[] reqList;
	    
	    if( inqOid != null ) {
	        
            reqList = getCameraQueryForParam(new GenericCameraCommand(inqOid, null, false), wasPoll);
            
            for( GenericCameraParamChangeRequest req : reqList ) {
				
            	// The power on inquiry gets retries; others may be marked to
            	// confirm the value is stable
				if( inqOid.equals("camera.power.on")) {
					
					req.setRetries(getCameraPowerOnRetries());
					
				} else {
					int retries = protocolAdapter.getConfirmStableRetries(req.getOidString());
					
					if( retries > 0) {
						req.setConfirmStable(retries);
					}
				}
			}
            
	        return reqList;
	    }
	    
	    return new GenericCameraParamChangeRequest[0];
	}
	
	/**
	 * Add on messages which perform group read after set  etc..
	 * 
	 * @param oidStr
	 * @return array of follow on messages (empty if none)
	 */
	protected GenericCameraParamChangeRequest[] getFollowOnMessages(String oidStr, boolean isPoll) {
	   
		ViscaProtocolAdapter protocolAdapter = getProtocolAdapter();
		String[] oidList = protocolAdapter.getFollowOnMessageOids(oidStr);
		
		GenericCameraParamChangeRequest[] reqList = getRequestList(oidList, isPoll);
		
		for( GenericCameraParamChangeRequest req : reqList) {
			
			int retries = protocolAdapter.getConfirmStableRetries(req.getOidString());
			
			if( retries > 0) {
				req.setConfirmStable(retries);
			}
		}
		
		return reqList;
	}

	/**
	 * Builds query requests for the passed oids.
	 */
	protected GenericCameraParamChangeRequest[] getRequestList(String[] oidList, boolean isPoll) {
		
	    if( oidList != null && oidList.length > 0 ) {
	        
	        ArrayList<GenericCameraParamChangeRequest> reqList = 
	        		new ArrayList<GenericCameraParamChangeRequest>(oidList.length);
	        
	        for(String oid : oidList) {
	            
	        	GenericCameraParamChangeRequest[] reqForOid = 
                		getCameraQueryForParam(new GenericCameraCommand(oid, null, false), isPoll);
                
            	Collections.addAll(reqList, reqForOid);
	        }
	        
	        return reqList.toArray(new GenericCameraParamChangeRequest[reqList.size()]);
	        
	    }
	    
		return new GenericCameraParamChangeRequest[0];
	}	
	
	@Override	
    protected boolean isConnectionStarted() {
		boolean retval = false;
		
		if(udpconn != null) {
			retval = udpconn.isStarted();
		}
		
		return retval;
	}
   
	@Override
	public void connected() {
		
		log.info("Command Sender connected to UDP Listener.");
	    mstats.clearStats();
	    super.connected();
	}
	
	@Override
	public void disconnected() {

		log.info("Command Sender disconnected from UDP Listener.");
		
		mstats.getStatsAndClear(true);

		super.disconnected();
	}
	
    
	@Override
	public void close() {
		
		log.info( "Command Sender instructed to close.  Closing connection to camera.");
		
		super.close();
		
		closeCameraConnection();
	}
	
	
	/**
	 * Looks up the sent command stored for the passed sequence number.
	 * 
	 * @param seqnum
	 */
	public IPViscaSentCommand getSentCommandFromSeqnum(int seqnum) {
		
		IPViscaSentCommand sentCmd = null;

		synchronized(sentCommands) {
			sentCmd = sentCommands.get(seqnum);
		}
		
		return sentCmd;
	}
    
    /**
     * Creates a sentCommand from the passed in information and 
     * adds it to the sentCommands queue hashed on it's associated sequence
     * number. 
     * 
     * Importantly this method manages access to the sendCommand list
     * 
     * @param seqnum
     * @param oidStr
     * @param ackRequired
     * @param repeat
     * @return
     */
	public IPViscaSentCommand addSentCommand(int seqnum, String oidStr, boolean ackRequired, boolean repeat, GenericCameraParamChangeRequest req){
		IPViscaSentCommand cmd = new IPViscaSentCommand(seqnum, oidStr, ackRequired, repeat, req, log);
		
		synchronized(sentCommands) {
			// The old entry is removed and closed so its timing stats are recorded before it is
			// replaced.
			if( sentCommands.containsKey(seqnum) ) {
				IPViscaSentCommand rmvCmd = sentCommands.remove(seqnum);
				rmvCmd.close(mstats);
			}
			sentCommands.put(seqnum, cmd);
		}
		return cmd;
	}
	
	/**
	 * Removes passed seq num from map.
	 * 
	 * Importantly this manages access to the sendCommand list
	 * 
	 * @param seqnum
	 */
	public void clearSentCommand(int seqnum) {
		
		IPViscaSentCommand rmvCmd = null;
		
		synchronized(sentCommands) {

			if( sentCommands.containsKey(seqnum) ) {
				rmvCmd = sentCommands.remove(seqnum);
			}

		}
		
		// Clearing a number with no entry, such as after a send error already cleared it, only
		// logs a warning.
		if( rmvCmd != null ) {
			rmvCmd.close(mstats);
		} else {
			log.warn(IPViscaSentCommand.logUnexpected(seqnum, "Request to clear invalid seq num " + seqnum));
		}
	}
	
	@Override
	public void closeCameraConnection() {
		
		destroyConnection();

		// Free up any threads waiting for processing to finish
		//
		synchronized(ackLock) {
			ackLock.notifyAll();
		} 
		
		// Clear up super class
    	super.closeCameraConnection();
	}

	public void destroyConnection() {
		
		if( udpconn != null ) {
			udpconn.removeProcessor(cameraaddr);
		} else {
			log.info("Request to destroy connection when connection is null");
		}
		
		// Set comms status as stopped
		if( getProtocolAdapter() != null ) {
			getDevice().setCommsStatus(AllInOneDevice.COMMS_STATUS_CLOSED_SET, true, true);		    
		}
		
	}

	@Override
	public void onCameraOptionChanged(Param<?> param) {
		
		// One model option drives both timeouts. A value below a configured minimum resets that
		// timeout to the minimum.
		if( param.getOid().getStrOID().equals("params.model.camera.ackDelayMillis")) {
			Object delayObj = param.getValue(0);
			if( delayObj instanceof Integer) {
				int newAckDelayMillis = (Integer)delayObj;
				updateMessageAckTimeout(newAckDelayMillis);
				updateMessageInquiryTimeout(newAckDelayMillis);
			}
		}
	}

	private void updateMessageAckTimeout(int newAckDelayMillis) {
		
		// Values equal to the current timeout are ignored, so no log entry is written when nothing
		// changes.
		if ( newAckDelayMillis != activeMsgAckTimeoutMillis ) {
			
			if( newAckDelayMillis >= cfgMsgAckTimeoutMillis ) {
				log.info("Setting Message Ack delay timeout to " + newAckDelayMillis);
				activeMsgAckTimeoutMillis = newAckDelayMillis;
				
			} else {
				log.info("Rejecting new Message Ack delay timeout - less than minimum allowed value " + cfgMsgAckTimeoutMillis);
				activeMsgAckTimeoutMillis = cfgMsgAckTimeoutMillis;
			}				
		}
	}
	
	private void updateMessageInquiryTimeout(int newAckDelayMillis) {
		
		if ( newAckDelayMillis != activeMsgInqTimeoutMillis ) {
			
			if( newAckDelayMillis >= cfgMsgInqTimeoutMillis ) {
				log.info("Setting Message Inq delay timeout to " + newAckDelayMillis);
				activeMsgInqTimeoutMillis = newAckDelayMillis;
				
			} else {
				log.info("Rejecting new Message Inq delay timeout - less than minimum allowed value " + cfgMsgInqTimeoutMillis);
				activeMsgInqTimeoutMillis = cfgMsgInqTimeoutMillis;
			}				
		}
	}
}
