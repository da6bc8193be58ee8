package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.ICameraModelEvent;
import com.tallarix.camera.generic.device.model.ICameraModelEventHandler;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.ICameraModelResponseHandler;
import com.tallarix.camera.generic.device.model.requests.CameraInquiryRequest;
import com.tallarix.camera.generic.device.model.requests.RefreshDataRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.common.connection.util.ConcurrentCachingCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * \file AllInOneCameraInquiryManager.java
 * 
 * \brief This class handles all Inquiry-related tasks related to Inquiry
 * 
 * Class for handling Inquiry within the All-In-One Camera Model.
 * 
 */
public class AllInOneCameraInquiryManager implements ICameraModelEventHandler {
	
    //! The collection of inquiry requests that are currently in progress
    //! i.e. waiting for responses from the camera
	private final ConcurrentCachingCollection<Inquiry> requestsInProgress;
    
    private final AllInOneCameraModel cameraModel;
    private final GenericCameraDevice device;
    private final IGenericCameraLogger log;
	
    /**
     * Constructor
     * 
     * @param cameraModel The camera model object that this inquiry manager is associated with
     */
	public AllInOneCameraInquiryManager(AllInOneCameraModel cameraModel) {
	    this.cameraModel = cameraModel;
	    device = cameraModel.getDevice();
	    log = cameraModel.getLogger();
        requestsInProgress = new ConcurrentCachingCollection<Inquiry>(true);
	    
	    //Axis status updates complete the pending inquiries
	    cameraModel.registerEventHandler("EVT_AXISSTATUSUPDATE", this);
	}
	
	/**
	 * Pending inquiries are not answered or cleared here; once deregistered they receive no
	 * further updates.
	 */
	public void close() {
	    cameraModel.deregisterEventHandler(this);
	}

	@Override
	public void handleEvent(ICameraModelEvent event) {
        String oidStr = event.getEventType();
        Object newVal = event.getEventData();
        
    	// Every event type delivered here is matched against every pending inquiry; an event whose
    	// type is not awaited leaves all inquiries unchanged.
    	if(requestsInProgress.getSize() > 0) {
    		Iterator<Inquiry> iter = requestsInProgress.getCollection().iterator();
    		while(iter.hasNext()) {
    			Inquiry inq = iter.next();
    			// Several inquiries may wait on the same OID, so one event can complete more than
    			// one request.
    			if(inq.update(oidStr, newVal)) {
    				// The remove result guards against answering the same request twice if another
    				// thread completes it first.
    				if(requestsInProgress.remove(inq)) {
    					//All outstanding values have been updated, return response
    					ICameraModelRequest request = inq.getRequest();
    					// The returned map is the live map held by the inquiry, not a copy.
    					Map<String, Object> vals = inq.getInquiryMap();
						request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK", vals));
						
						ICameraModelResponseHandler handler =request.getResponseHandler();
						if (handler != null) {
						    handler.handleResponse(request);
						}
    				}
    			}
    		}
    	}
	}
	
	/**
	 * Sends a request to the camera to inquire the parameters set out in the provided request, invoking the response handler when they have all been retrieved.
	 * @param request The request
	 * @return The response
	 */
	public ICameraModelRequest cameraInquiry(CameraInquiryRequest request) {
	    GenericCommandSender cmdSender = cameraModel.getCommandSender();
        if (cmdSender != null) {
            Collection<String> oids = request.getOidList();
            if (oids != null) {
                HashMap<String, Object> inquiryMap = new HashMap<String, Object>();
                
                Iterator<String> iter = oids.iterator();
                
                StringBuilder errMsg = new StringBuilder("Failed to send: ");
                int cmdFailures = 0;
                // Nothing increments this counter, so only send failures decide the failure paths
                // below.
                int cmdInvalid = 0;
                
                while (iter.hasNext()) {
                    String oidStr = iter.next();
                    // The value 0 and false are only placeholders; only the OID string of an
                    // inquiry command is used here.
                    GenericCameraCommand reqInq = new GenericCameraCommand(oidStr, 0, false);
                    
                    // The combined pan/tilt inquiry is sent in place of the individual axes, but
                    // the map below is keyed by the OID the caller asked for, so the reply must
                    // arrive under that name.
                    GenericCameraCommand toSendInq = handleSpecialInquiryValues(reqInq);
                    String tgtOid = toSendInq.getOidString();
                    
                    boolean success = cmdSender.sendCommandToCamera(toSendInq);
                    if (success) {
                        
                        // A null value marks this OID as still awaited; Inquiry.update treats any
                        // null entry as incomplete, so an OID whose reply is itself null keeps the
                        // request pending.
                        inquiryMap.put(oidStr, null);
                    } else {
                        errMsg.append("Inq " + tgtOid + "; ");
                        cmdFailures++;
                    }
                }
                
                //Record that this request is in progress so we can complete it later
                if (inquiryMap.size() > 0) {
                    // Only OIDs that were sent successfully are awaited, so a partial failure
                    // still completes once the sent ones have answered.
                    requestsInProgress.add(new Inquiry(request, inquiryMap));
                    request.setResponse(GenericCameraModelResponseFactory.getInProgressResponse("OK"));
                    
                    if (cmdFailures > 0 || cmdInvalid > 0) {
                        //Some commands failed to process
                        log.error("Failed to request all OID strings when handling camera inquiry: " + errMsg.toString());
                    }
                    
                    return request;
                } else {
                    //No commands were sent, pick a response appropriately based on why
                    if (cmdFailures > 0 || cmdInvalid > 0) {
                        request.setResponse(GenericCameraModelResponseFactory.getFailResponse(errMsg.toString()));
                        return request;
                    } else {
                        // Reached when the OID list is empty, since an empty list sends nothing
                        // and so fails nothing.
                        request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Badly formed request"));
                        return request;
                    }
                }
            } else {
                //No OID list was provided
                request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Badly formed request"));
                return request;
            }
        } else {
            //Camera is not connected
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera not connected"));
            return request;
        }

	}
	
	/**
	 * Sends the camera commands to restart the data refresh cycle
	 * @param request The request
	 * @return The response
	 */
	public ICameraModelRequest handleCameraRefreshStatusRequest(RefreshDataRequest request) {
	    GenericCommandSender cmdSender = cameraModel.getCommandSender();
	    if (cmdSender != null) {
	        // Nothing is cancelled here; pending inquiries still complete through later status
	        // events.
	        cmdSender.refresh();
	        request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
	        return request;
	    } else {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse("Camera not connected"));
            return request;
	    }
	}
	
	/**
	 * Transforms inquiries of the individual joystick pan/tilt positions into
	 * a single inquiry of the combined pan/tilt position.
	 * 
	 * @param req The request to return data for
	 * @return The request which should be used by the inquiry
	 */
	private GenericCameraCommand handleSpecialInquiryValues(GenericCameraCommand req) {
	    String oidStr = req.getOidString();
	    GenericCameraCommand retCommand = req;
	    switch (oidStr) {
            case "ptzjoystick.pos.pantilt.deg.pan":
            case "ptzjoystick.pos.pantilt.deg.tilt":
            case "ptzjoystick.pos.pantilt.pan":
	        case "ptzjoystick.pos.pantilt.tilt": {
                // Every individual pan or tilt OID maps to the same combined inquiry, so asking
                // for both axes sends two identical commands.
                retCommand = new GenericCameraCommand("ptzjoystick.pos.pantilt");
	            break;
	        }
            default: {

	        }
	    }
	    
	    return retCommand;
	}
	
    /**
     * Holds one pending request together with the OIDs it still waits for.
     */
    public static class Inquiry {
        
        private final ICameraModelRequest request;
        private final Map<String, Object> inquiryMap;
        
        public Inquiry(ICameraModelRequest request, Map<String, Object> inquiryMap) {
            this.request = request;
            this.inquiryMap = inquiryMap;
        }
        
        /**
         * Stores a received value if this inquiry is waiting for it.
         * 
         * @param oidStr The OID string of the received value
         * @param newVal The received value
         * @return True if no more updates are needed, false if still waiting for other values to be updated
         */
        public boolean update(String oidStr, Object newVal) {
            // An OID this inquiry does not wait for never counts as completing it, even when all
            // its values are already filled.
            boolean complete = false;
            
            // A value is stored only for keys added when the inquiry was created, so the map never
            // grows here.
            if (inquiryMap.containsKey(oidStr)) {
                inquiryMap.put(oidStr, newVal);
                
                complete = true;
                // Every entry is checked on each update; with n awaited OIDs a full answer costs
                // up to n checks per event.
                for (Object entry : inquiryMap.values()) {
                    if (entry == null) {
                        complete = false;
                        break;
                    }
                }
            }
            
            return complete;
        }

        /**
         * @return the request
         */
        public ICameraModelRequest getRequest() {
            return request;
        }

        /**
         * @return the inquiryMap
         */
        public Map<String, Object> getInquiryMap() {
            return inquiryMap;
        }
    }
}
