package com.tallarix.camera.generic.device.drivers;

import com.tallarix.common.connection.util.BlockingQueueImpl;
import com.tallarix.gear.param.ObjectID;

import java.util.Iterator;

/**
 * Queue of pending changes to be made to parameters managed by a Generic Camera Device Driver.
 */
public class ParamChangeQueue {
  
  /**
   * Every read and write of this queue locks on this object, so the scan for a matching request
   * and the insert that follows cannot interleave with another put or putFirst.
   */
  private ExtQueue<GenericCameraParamChangeRequest> list = new ExtQueue<>();
  
  public ParamChangeQueue() { }

  public int size() {
    return list.size();
  }

  /**
   * Removes all pending change requests from the queue.
   */
  public void clear() {
    // Clear runs without locking the list here, so it relies on whatever guarding the underlying
    // queue does itself.
    list.clear();
  }

  /**
   * Checks if there is a change request pending for the specified OID (does not
   * check indexes).
   *
   * @param oidStr
   * @return true if a request is pending for the OID
   */
  public boolean isChangePending(String oidStr) {
    // The lock keeps the iterator from seeing a put or get part-way through; without it the scan
    // could fail on a concurrent change.
    synchronized (list) {
      Iterator<?> iter = list.iterator();
      while (iter.hasNext()) {
        GenericCameraParamChangeRequest pv = (GenericCameraParamChangeRequest) iter.next();
        if (pv.getOidString().equals(oidStr)) {
          return true;
        }
      }
    }
    return false;   // No change pending
  }

  /**
   * Checks if there is a change request pending for the specified OID (does not
   * check indexes).
   *
   * @param oid
   * @return true if a request is pending for the OID
   */
  public boolean isChangePending(ObjectID oid) {
    return isChangePending(oid.getStrOID());
  }

  /**
   * Checks if there is a change request pending for the specified OID and index (a pending request with index -1
   * matches any index)
   * @param oid
   * @param index
   * @return true if a request is pending for the OID and index
   */
  public boolean isChangePending(ObjectID oid, int index) {
    String oidStr = oid.getStrOID();
    synchronized (list) {
      Iterator<?> iter = list.iterator();
      while (iter.hasNext()) {
        GenericCameraParamChangeRequest pv = (GenericCameraParamChangeRequest) iter.next();
        // The index test is one-sided: a queued request with index -1 matches any queried index,
        // but a query with -1 only matches a queued request whose index is also -1.
        if (pv.getOidString().equals(oidStr) && (pv.getIndex() == -1 || pv.getIndex() == index)) {
          return true;
        }
      }
    }
    return false;   // No change pending
  }

  /**
   * Put a new change request at the end of the list. If both the new request and a queued request allow updates
   * and match in OID, index, target and message type, the queued request is updated from the new one instead
   * of adding a new entry.
   *
   * @param pv
   */
  public void put(GenericCameraParamChangeRequest pv) {
    if (pv != null) {
      String oid = pv.getOidString();
      synchronized (list) {
        // Coalescing only happens when both requests allow updates, so a request that disallows
        // updates always gets its own entry even if an identical one is queued.
        if (pv.isUpdateAllowed()) {
          Iterator<?> iter = list.iterator();
          while (iter.hasNext()) {
            GenericCameraParamChangeRequest item = (GenericCameraParamChangeRequest) iter.next();
            if (item.isUpdateAllowed()) {
              String itemID = item.getOidString();
              // itemID is null-checked but oid is not, so a new request with a null OID never
              // merges and is always appended.
              if (itemID != null && itemID.equals(oid)
                  && item.getIndex() == pv.getIndex()
                  && item.getTarget() == pv.getTarget()
                  && item.isCmdMessage() == pv.isCmdMessage()) {
                // The merged request keeps its original position in the queue; a newer value does
                // not move it to the back.
                item.updateFrom(pv);
                return;
              }
            }
          }
        }
        list.put(pv);
      }
    }
  }

  /**
   * Put a new change request at the front of the list. If both the new request and a queued request allow updates
   * and match in OID, index, target and message type, the queued request is updated from the new one instead
   * of adding a new entry.
   *
   * @param pv
   */
  public void putFirst(GenericCameraParamChangeRequest pv) {
    if (pv != null) {
      String oid = pv.getOidString();
      synchronized (list) {
        if (pv.isUpdateAllowed()) {
          Iterator<?> iter = list.iterator();
          while (iter.hasNext()) {
            GenericCameraParamChangeRequest item = (GenericCameraParamChangeRequest) iter.next();
            if (item.isUpdateAllowed()) {
              String itemID = item.getOidString();
              if (itemID != null && itemID.equals(oid)
                  && item.getIndex() == pv.getIndex()
                  && item.getTarget() == pv.getTarget()
                  && item.isCmdMessage() == pv.isCmdMessage()) {
                // A match means the request stays where it already sits, so putFirst does not move
                // an existing entry to the front.
                item.updateFrom(pv);
                return;
              }
            }
          }
        }
        list.putFirst(pv);
      }
    }
  }

  /**
   * Get the oldest parameter update from the queue. This method will block until
   * an entry is available if one isn't already. Method must handle InterruptedException.
   *
   * @return An parameter update.
   */
  public GenericCameraParamChangeRequest get() throws InterruptedException {
    GenericCameraParamChangeRequest rsp = null;
    synchronized (list) {
      // This get blocks while holding the list lock, so a put or putFirst from another thread also
      // locks on the list and cannot run until get returns.
      rsp = list.get();
    }
    return rsp;
  }

  /**
   * Get the oldest parameter update from the queue. This method will block until an entry is available
   * if one isn't already, or until the timeout expires.
   * Method must handle InterruptedException.
   *
   * @return An parameter update, or null if the timeout expires without data
   */
  public GenericCameraParamChangeRequest get(int timeout) throws InterruptedException {
    GenericCameraParamChangeRequest rsp = null;
    synchronized (list) {
      // The timeout is held under the list lock, so producers are shut out for up to the full wait
      // whenever the queue is empty.
      rsp = list.get(timeout);
    }
    return rsp;
  }

  class ExtQueue<T> extends BlockingQueueImpl<T> {
    @Override
    public Iterator<T> iterator() {
      // The override only makes iterator() reachable through this nested type, and the scans above
      // depend on it.
      return super.iterator();
    }
  }
}
