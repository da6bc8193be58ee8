/*
 * Finds a Device by its primary identifier across the frames known to the dashboard frame
 * connection manager, and can keep waiting for it. A request that has a listener is queued. While
 * any request is queued, the finder listens for new frames and, on frames whose identifier
 * matches, for new devices. frameAdded and deviceAdded resolve queued requests, drop them from the
 * queue and call their listeners after releasing the lock. Once the queue is empty the finder
 * unregisters itself. The request list, the frame list and the active flag are all guarded by
 * frameLock.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceTable;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DeviceFinder implements DashboardSettings.IFrameConnectionListener, GearFrameListener {

	private static final String ID_SEPARATOR = "<br>";
	
	/**
	 * The frame identifier is the part of a device identifier before the first separator:
	 * "frameA<br>dev1" gives "frameA". An identifier with no separator is used whole as the frame
	 * identifier.
	 */
	private static String getFrameFromPrimaryId(String primaryId) {
		return primaryId.split(ID_SEPARATOR)[0];
	}
	
	/**
	 * A request carries the wanted device identifier, the frame identifier derived from it, an
	 * optional listener and, once resolved, the matching device.
	 */
	public static class DeviceFinderRequest {
		private final String primaryId;
		private final String frameId;
		private final IDeviceFinderListener resultListener;
		
		private Device foundDevice = null;
		
		/**
		 * primaryId must be non-null, since the frame identifier is split from it here.
		 */
		public DeviceFinderRequest(String primaryId, IDeviceFinderListener resultListener) {
			this.primaryId = primaryId;
			this.frameId = getFrameFromPrimaryId(primaryId);
			this.resultListener = resultListener;
		}		

		protected String getPrimaryId() {
			return primaryId;
		}

		protected String getFrameId() {
			return frameId;
		}

		protected boolean hasListener() {
			if (resultListener != null) {
				return true;
			}
			return false;
		}
		
		protected IDeviceFinderListener getResultListener() {
			return resultListener;
		}

		/**
		 * Only the device is stored; the frame argument is not kept, and onDeviceLocated reports
		 * the device later.
		 */
		protected void resolve(GearFrame frame, Device device) {
			this.foundDevice = device;
		}
		
		/**
		 * Does nothing unless the request has both a listener and a resolved device.
		 */
		protected void onDeviceLocated() {
			if ((resultListener != null) && (foundDevice != null)) {
				resultListener.onDeviceLocated(foundDevice);
			}
		}
	}

	public static interface IDeviceFinderListener {
		public void onDeviceLocated(Device device);
	}
	
	/**
	 * Holds requests that have a listener and were not satisfied by the first search.
	 */
	private List<DeviceFinderRequest> requestList = new LinkedList<DeviceFinderRequest>();
	/**
	 * Frames this finder is registered on, kept so setInactive can unregister from each of them.
	 */
	private List<GearFrame> framesOfInterest = new LinkedList<GearFrame>();
	/**
	 * True while this finder is registered with the frame connection manager.
	 */
	private boolean isActive; 
	
	// protect our list of frames
	private Object frameLock = new Object();

	/**
	 * Registers with the connection manager only once, however many requests are queued.
	 */
	private void setActive() {
		synchronized (frameLock) {
			if (!isActive) {
				DashboardSettings.getFrameConnectionManager().addFrameConnectionListener(this);
				isActive = true;
			}
		}
	}
	
	/**
	 * Unregisters this finder from the connection manager and from every frame in
	 * framesOfInterest.
	 */
	private void setInactive() {
		synchronized (frameLock) {
			if (isActive) {
				// remove ourselves fro frame connect events
				DashboardSettings.getFrameConnectionManager().removeFrameConnectionListener(this);

				// remove ourselves as a listener from all our frames, then we're done
				for (Iterator<GearFrame> iter = framesOfInterest.iterator(); iter.hasNext(); ) {
					GearFrame frame = iter.next();
					frame.removeGearFrameListener(this);
					iter.remove();
				}
				isActive = false;
			}
		}
	}
	
	/**
	 * The contains check stops the finder from registering twice on one frame when several
	 * requests target it.
	 */
	private void addFrameListener(GearFrame frame) {
		synchronized (frameLock) {
			if (!framesOfInterest.contains(frame)) {
				frame.addGearFrameListener(this);
				framesOfInterest.add(frame);
			}
		}
	}		

	private void removeFrameListener(GearFrame frame) {
		synchronized (frameLock) {
			if (framesOfInterest.contains(frame)) {
				frame.removeGearFrameListener(this);
				framesOfInterest.remove(frame);
			}
		}
	}
	
	public Device findDevice(String primaryId, IDeviceFinderListener listener) {
		return findDevice(new DeviceFinderRequest(primaryId, listener));
	}
	
	/**
	 * When the device is already present it is returned directly and the listener is not called.
	 * When it is absent, a request with a listener stays queued and is answered later through
	 * frameAdded or deviceAdded, while a request without a listener just returns null.
	 */
	public Device findDevice(DeviceFinderRequest request) {
		boolean listen = request.hasListener();
		Device foundDevice = null;
		
		// if we have a listener, add it (and add us to be a listener for all frames) then add the request to the fulfill list
		//    so that when we get a new frame, or a new device, we will know...
		if (listen) {
			// Java monitors are reentrant, so the nested synchronized blocks on frameLock inside
			// setActive and addFrameListener do not block here.
			synchronized (frameLock) {
				setActive();
				// The request is queued before the search, so a frame or device that arrives
				// during the scan still reaches it through the callbacks.
				requestList.add(request);
			}	
		} 

		// check the list of frames for that one that matches the device we want
		Collection<GearFrame> frames = DashboardSettings.getFrameConnectionManager().getFrames();
		// The loop walks an array copy of the manager's collection rather than the collection
		// itself.
		GearFrame[] frameArray = frames.toArray(new GearFrame[frames.size()]);				

		String tgtFrameId = request.getFrameId();
		String tgtDeviceId = request.getPrimaryId();

		// go through the frames and devices looking for the target...
		for (GearFrame frame : frameArray) {
			String frameId = frame.getPrimaryIdentifier();
			// Only frames whose identifier equals the request's frame part are searched.
			if (frameId != null && frameId.equals(tgtFrameId)) {
				// listen to this frame (for the device add event)
				if (listen) {
					synchronized (frameLock) {
						addFrameListener(frame);
					}
				}
				
				// try to find the device in this frame
				foundDevice = findDeviceInFrame(frame, tgtDeviceId);
				if (foundDevice != null) {
					break;
				}									
			}
		}
		
		// trim the listener list if we found a destination (no need to listen for frames or devices)
		if (listen && (foundDevice != null)) {
			// A request that was satisfied at once is taken back out of the queue, and the finder
			// unregisters if no other request remains.
			synchronized (frameLock) {
				requestList.remove(request);
				
				if (requestList.isEmpty()) {
					setInactive();
				}
			}
		}

		return foundDevice;
	}
	
	/**
	 * Returns the first open device whose primary identifier equals tgtDeviceId, or null; null and
	 * closed entries are skipped.
	 */
	private Device findDeviceInFrame(GearFrame frame, String tgtDeviceId) {
		Device foundDevice = null;

		DeviceTable devices = frame.getDevices();
		for (Device device : devices) {
			if (device != null && !device.isClosed()) {
				String deviceId = device.getPrimaryIdentifier();
				if (deviceId != null && deviceId.equals(tgtDeviceId)) {
					foundDevice = device;
					break;
				}									
			}
		}
		return foundDevice;
	}
	
	/**
	 * Called for each newly connected frame; it searches that frame for every queued request whose
	 * frame part matches its identifier.
	 */
	public void frameAdded(GearFrame frame) {
		List<DeviceFinderRequest> resolvedRequests = new LinkedList<DeviceFinderRequest>();
		synchronized (frameLock) {
			// if we have string(s) that match this frame, remember them
			if (!requestList.isEmpty()) {
				String frameId = frame.getPrimaryIdentifier();
				if (frameId != null) {
					for (Iterator<DeviceFinderRequest> iterator = requestList.iterator(); iterator.hasNext(); ) {
						DeviceFinderRequest request = iterator.next();
						String tgtFrameId = request.getFrameId();
						if (frameId.equals(tgtFrameId)) {
							// The finder listens to a matching frame even when the device is not
							// there yet, so a later deviceAdded can resolve the request.
							addFrameListener(frame);
							Device foundDevice = findDeviceInFrame(frame, request.getPrimaryId());
							if (foundDevice != null) {
								request.resolve(frame, foundDevice);
								resolvedRequests.add(request);
								// Removing through the iterator is required while looping over
								// requestList; calling requestList.remove here would throw
								// ConcurrentModificationException.
								iterator.remove();
							}							
						}
					}
				}
				if (requestList.isEmpty()) {
					setInactive();
				}
			}
		}

		// Listeners are called outside the synchronized block, so listener code never runs while
		// frameLock is held.
		for (DeviceFinderRequest request : resolvedRequests) {
			request.onDeviceLocated();
		}
	}

	public void frameRemoved(GearFrame frame) {
		// if our frame has gone away, we don't really care because we will be told when the device is gone...
	}

	/**
	 * Matches on the device's primary identifier alone, without checking which frame it is in.
	 * Every queued request with that identifier is resolved, so duplicate requests for one device
	 * are all answered.
	 */
	public void deviceAdded(GearFrame frame, Device device) {
		String foundId = device.getPrimaryIdentifier();
		if (foundId != null) {
			List<DeviceFinderRequest> resolvedRequests = new LinkedList<DeviceFinderRequest>();
			synchronized (frameLock) {
				for (Iterator<DeviceFinderRequest> iter = requestList.iterator(); iter.hasNext(); ) {
					DeviceFinderRequest req = iter.next();
					if (foundId.equals(req.getPrimaryId())) {
						req.resolve(frame, device);
						resolvedRequests.add(req);
					}
				}	

				// get rid of the resolved requests
				for (DeviceFinderRequest request : resolvedRequests) {
					// Resolved requests are removed in a second pass because the loop above is
					// still iterating over requestList.
					requestList.remove(request);
				}

				if (requestList.isEmpty()) {
					setInactive();
				}				
			}

			for (DeviceFinderRequest request : resolvedRequests) {
				request.onDeviceLocated();
			}
		}
	}

	public void deviceRemoved(GearFrame frame, Device device) {
		// do nothing - I've asked to find one that is on, and now it is turning off
	}

	/**
	 * Stops listening to a closed frame. Requests for it stay queued until a frame with that
	 * identifier is added again.
	 */
	public void frameClosed(GearFrame frame, int closeReason) {
		removeFrameListener(frame);
	}

	public void statusChanged(GearFrame frame, int status, String code) {
		// can ignore
	}

}
