package com.tallarix.camera.generic.furio.device.drivers;

import com.tallarix.common.connection.util.BlockingQueueImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** queue of commands that can also update itself when a command request of the same param is added, i.e. normal queuing plus overwrite previous entries in queue */

public class FurioCommandQueue {
  
  /**
   * Every compound operation locks on this queue object, so puts, updates and draining do not
   * interleave.
   */
  private ExtQueue<FurioCommandRequest> list = new ExtQueue<FurioCommandRequest>();
  
  public int size() {
    return this.list.size();
  }
  
  public void clear() {
    this.list.clear();
  }
  
  /**
   * get all commands in queue which then removed from queue
   * @return List<FurioCommandRequest>
   */
  public List<FurioCommandRequest> getAllAndClear() {
    List<FurioCommandRequest> listContents = null;
    
    // Copying and clearing under one lock means a put cannot slip in between and be lost.
    synchronized (this.list) {
      listContents = new ArrayList<FurioCommandRequest>(this.list.size());
      Iterator<FurioCommandRequest> iter = this.list.iterator();
      while (iter.hasNext()) {
        listContents.add(iter.next());
      }
      this.list.clear();
    }
    return listContents;
  }
  
  /**
   * A null request is ignored. An updateable request first tries to replace a queued request that
   * can take it, keeping that request's place in the queue; only if none can does it go to the
   * back.
   */
  public void put(FurioCommandRequest request) {
    if (request == null) {
      // do nothing
    }
    else {
      synchronized (this.list) {
      
        // check if can update existing request with new request
        if (request.isUpdateAllowed()) {
          Iterator<FurioCommandRequest> iter = this.list.iterator();
          while (iter.hasNext()) {
            FurioCommandRequest req = iter.next();
            // Both requests must allow updates; the first queued match takes the new command and
            // nothing is added.
            if (req.isUpdateAllowed() && req.canUpdateWith(request)) {
                req.updateFrom(request);
                return; // existing request updated, new request not added to list
            }
          }
        } 
        // nothing in queue could be updated by request, so now add to queue..
        this.list.put(request);
      }
    }
  }
  
  /**
   * Same merge rule as put: if a queued request is updated, it stays where it is and is not moved
   * to the front.
   */
  public void putFirst(FurioCommandRequest request) {
    if (request == null) {
      // do nothing
    }
    else {
      synchronized (this.list) {
      
        // check if can update existing request with new request
        if (request.isUpdateAllowed()) {
          Iterator<FurioCommandRequest> iter = this.list.iterator();
          while (iter.hasNext()) {
            FurioCommandRequest req = iter.next();
            if (req.isUpdateAllowed() && req.canUpdateWith(request)) {
                req.updateFrom(request);
                return; // existing request updated, new request not added to list
            }
          }
        } 
        // nothing in queue could be updated by request, so now add to queue..
        this.list.putFirst(request);
      }
    }
  }
  
  /**
   * This waits while holding the queue lock, so put and putFirst block until it returns.
   */
  public FurioCommandRequest get() throws InterruptedException {
    synchronized (this.list) {
      return this.list.get();
    }
  }  
  
  public FurioCommandRequest get(int timeoutMillis) throws InterruptedException {
    synchronized (this.list) {
      return this.list.get(timeoutMillis);
    }
  }
  
  /** exposes the queue's iterator */
  class ExtQueue<T> extends BlockingQueueImpl<T> {
    @Override
    public Iterator<T> iterator() {
      return super.iterator();
    }
  }


  
}
