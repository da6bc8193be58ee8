/*
 * Broadcasts Furio status events to every TCP client connected to a status channel server. Events
 * come from the device listener (onStatusEvent) or from a keepalive tick every ten seconds. They
 * are queued only while at least one client is connected, and a single worker thread drains them,
 * writing each event's wire text to all connections and dropping any connection whose write fails.
 * connected and disconnected keep the connection set and the device's reported connection count in
 * step. start must be called after construction to open the port, and close stops the tick,
 * deregisters, closes the sockets and closes the queue.
 */
package com.tallarix.camera.generic.furio.gateway;

import com.tallarix.camera.generic.communications.StatusChannelServer;
import com.tallarix.camera.generic.communications.StatusChannelServer.ChannelConnection;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice.FurioChannel;
import com.tallarix.camera.generic.device.gateways.furio.GenericFurioGatewayInterface;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.IFurioEventListener;
import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter.GatewayState;
import com.tallarix.common.connection.util.BlockingQueueImpl;
import com.tallarix.common.connection.util.ConcurrentCachingCollection;
import com.tallarix.common.connection.util.QueueThread;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FurioStatusSender implements StatusChannelServer.IStatusChannelMonitor, IFurioEventListener
{

    /**
     * Wait passed to eventQueue.get while draining; get is only called after size() has shown an
     * event is queued.
     */
    private static final int EVENT_QUEUE_TIMEOUT = 600;

    /**
     * Period in seconds of the NOP keepalive; the first one also fires this long after
     * construction.
     */
    private static final int TICK_INTERVAL_SECS = 10;

    private FurioGateway gateway;

    private IFurioGatewayDevice gwDevice;

    private IGenericCameraLogger log;

    private int statusPort;

    /**
     * Current client connections, shared by the server callbacks, queueEvent and the sender
     * thread, which iterates it while others add or remove.
     */
    private ConcurrentCachingCollection<ChannelConnection> connections = new ConcurrentCachingCollection<ChannelConnection>(true);

    /**
     * Worker on which every drain task, and so every socket write, runs.
     */
    private final QueueThread sender;

    private final BlockingQueueImpl<FurioEvent> eventQueue = new BlockingQueueImpl<>();

    private StatusChannelServer statusListener;

    /**
     * Set once by close; queueEvent, connected, disconnected and the drain loop all check it and
     * stop.
     */
    private volatile boolean closed;

    /**
     * True from the moment a drain task is submitted until it finishes, read and written under
     * synchronized(sender), so startSender submits at most one task while one is pending or
     * running.
     */
    private boolean inProgress;

    private final ScheduledFuture<?> statusTick;

    /**
     * Shared keepalive; its type "NOP" makes the drain loop log it at debug instead of info.
     */
    private static final FurioEvent nopEvent = new FurioEvent(null, "NOP", null);


    public FurioStatusSender(FurioGateway gateway, IFurioGatewayDevice gwDevice, int statusPort)
    {
        this.gateway = gateway;
        this.gwDevice = gwDevice;
        this.log = gwDevice.getLogger();

        this.statusPort = statusPort;
        sender = new QueueThread("Furio Status Sender on port " + statusPort, 1, true, 60000L);

        // Created here but not listening until start() is called.
        statusListener = new StatusChannelServer(statusPort, this);

        // Keepalive: each tick queues nopEvent, and with no clients queueEvent discards it, so an
        // idle sender does no work.
        statusTick = GenericFurioGatewayInterface.getExecutorService().scheduleAtFixedRate(new Runnable()
        {
            public void run()
            {
                queueEvent(nopEvent);
            }
        }, TICK_INTERVAL_SECS, TICK_INTERVAL_SECS, TimeUnit.SECONDS);

        // Registered last, so a status event can't reach queueEvent before sender and statusTick
        // are assigned.
        gwDevice.registerFurioEventListener(this);
    }

    /**
     * A failure to open the port is logged and reported only as an Error status on the device,
     * never thrown.
     */
    public void start()
    {
        try {
            statusListener.start();
            gwDevice.setFurioGatewayStatus(FurioChannel.Status, GatewayState.Ready);
        }
        catch (IOException e) {
            log.exception(e, "Opening status Listener on port " + statusPort);
            gwDevice.setFurioGatewayStatus(FurioChannel.Status, GatewayState.Error);
        }
    }

    public void close()
    {
        // Counted before the set is emptied, for the final log line.
        int numConnectionsToClose = connections.getSize();
        // Set first so the drain loop stops at its next check and callbacks fired by the socket
        // closes below return early.
        closed = true;

        statusTick.cancel(false);
        gwDevice.deregisterFurioEventListener(this);

        // Connections are removed directly instead of through disconnected, which would return at
        // once now that closed is set.
        Iterator<ChannelConnection> iter = connections.getCollection().iterator();
        while (iter.hasNext()) {
            ChannelConnection connection = iter.next();
            connections.remove(connection);
            try{
                connection.getSocket().close();
            } catch (IOException e){}
        }

        eventQueue.close();
        statusListener.destroyConnection();

        gwDevice.setFurioGatewayStatus(FurioChannel.Status, GatewayState.Closed);
        log.info("FurioStatusSender closed.  " + numConnectionsToClose + " connections closed.");
    }


    // From IFurioEventListener
    //-------------------------------------------------------------------------

    public void onStatusEvent(FurioEvent event)
    {
        queueEvent(event);
    }

    /**
     * Events are dropped when closed or when no client is connected, so nothing queued before the
     * first client is ever delivered.
     */
    protected void queueEvent(FurioEvent event)
    {
        if (closed)
            return;

        if (connections.getSize() > 0) {

            eventQueue.put(event);
            startSender();
        }
    }


    protected void startSender()
    {
        synchronized (sender) {

            // Submits a new drain task only when none is marked in progress or the worker is idle;
            // otherwise the running loop picks the new event up from the queue.
            if (!sender.isWorking() || !inProgress) {
    
                inProgress = true;
                sender.invokeLater(new Runnable() {
        
                    public void run()
                    {
                        // Runs while clients remain and the sender is open, and also ends as soon
                        // as the queue is found empty (event stays null).
                        while (connections.getSize() > 0 && !closed) {
                            FurioEvent event = null;
        
                            // Checking size first means an empty queue ends the task rather than
                            // blocking the worker.
                            if (eventQueue.size() > 0) {
                                try {
                                    // On interrupt, event stays null, so the loop breaks with the
                                    // interrupt flag restored.
                                    event = eventQueue.get(EVENT_QUEUE_TIMEOUT);
                                }
                                catch (InterruptedException e) {
                                    /* Restore the interrupted status */
                                    Thread.currentThread().interrupt();
                                }
                            }
        
                            if (event == null) {
                                break;
                            }
                            else {
                                StringBuilder eventSb = new StringBuilder();
                                event.appendWireRepresentation(eventSb);

                                // An event with an empty wire representation is skipped without
                                // being sent or logged.
                                if (eventSb.length() > 0) {

                                    // Encoded once; the same bytes go to every connection.
                                    byte [] eventBytes = FurioParsingTools.stringToBytes(eventSb.toString());
                                    int numReceivers = 0;
        
                                    // numReceivers counts only successful writes; a failure on one
                                    // client doesn't stop delivery to the rest.
                                    for (Iterator<ChannelConnection> iter = connections.getCollection().iterator(); iter.hasNext();) {
                                        ChannelConnection connection = iter.next();
        
                                        try {
                                            sendTCPBytes(connection.getOutputStream(), eventBytes);
                                            numReceivers ++;
                                        }
                                        catch (IOException e) {
                                            log.debug("IO Exception when sending status update to " + connection.toString()
                                                    + " closing connection.");
        
                                            try {
                                                connection.getSocket().close();
                                            }
                                            catch (IOException e1) {
                                                // Ignore, we're already closing this
                                            }
                                            // Removes the failed client through disconnected so
                                            // the device's connection count is updated too.
                                            disconnected(connection);
                                        }
        
                                    }
        
                                    if (event.getType().equals("NOP"))
                                        log.debug("STATUS event sent to " + numReceivers + " listeners: " + new String(eventBytes));
                                    else
                                        log.info("STATUS event sent to " + numReceivers + " listeners: " + new String(eventBytes));
        
                                }
                            }
                        }
        
                        // When the last client has left, leftover events are discarded so a later
                        // client doesn't get stale status; it gets a fresh ONAIR or OFFAIR from
                        // connected instead.
                        if (connections.getSize() == 0)
                            eventQueue.clear();
        
                        // Cleared under the same lock startSender checks, so the next queueEvent
                        // submits a new task.
                        synchronized (sender) {
                            inProgress = false;
                            // An event queued after the loop found the queue empty gets a new task.
                            if (!closed && connections.getSize() > 0 && eventQueue.size() > 0)
                                startSender();
                        }
                    }
        
                });
            }

        }

    }

    // From StatusChannelServer.IStatusChannelMonitor
    //-------------------------------------------------------------------------

    @Override
    public void connected(ChannelConnection connection)
    {
        if (closed)
            return;

        boolean existing = false;

        // A duplicate connection is not re-added and gets no tally event; it only logs a warning.
        existing = connections.contains(connection);
        if (!existing) {
            log.info("Adding connection to status channel on " + statusPort +  " from " + connection.getSocket().getInetAddress() + " on remote port " + connection.getSocket().getPort());
            connections.add(connection);

            //queue ONAIR or OFFAIR status on each connection
            int tallyState = gwDevice.getTallyStatus();
            FurioEvent furioEvent = null;

            // Tally 0 sends ONAIR and any other value sends OFFAIR, e.g. a tally of 2 gives
            // OFFAIR; it is queued after the add so queueEvent sees a client, and it is broadcast
            // to all clients, not only the new one.
            if (tallyState == 0)
            {
                furioEvent = new FurioEvent(null, "ONAIR", null);
                gwDevice.getLogger().info("Sending ON-AIR when adding new connection to status channel");
            }
            else
            {
                furioEvent = new FurioEvent(null, "OFFAIR", null);
                gwDevice.getLogger().info("Sending OFF-AIR when adding new connection to status channel");
            }

            queueEvent(furioEvent);
        }

        if (existing)
            log.warn("Attempt to connect to status channel " +  connection.toString() + " when connection already exists.");
        else
            log.info("Connected to status channel " +  connection.toString());

        // Connected is reported even for a duplicate connection.
        gwDevice.setFurioGatewayStatus(FurioChannel.Status, GatewayState.Connected);
        gwDevice.setFurioGatewayConnections(FurioChannel.Status, connections.getSize());

        log.info("Status channel at port " + statusPort + " has " + connections.getSize() + " active connections.");
    }

    @Override
    public void disconnected(ChannelConnection connection)
    {
        if (closed)
            return;

        // A repeated call for an already removed connection only logs a warning and republishes
        // the unchanged count.
        boolean removed = connections.remove(connection);

        if (removed)
            log.info("Connection " +  connection.toString() + " disconnected.");
        else
            log.warn("Attempt to disconnect from connection " + connection.toString() + " when no connection exists.");

        gwDevice.setFurioGatewayConnections(FurioChannel.Status, connections.getSize());

        log.info("Status channel at port " + statusPort + " has " + connections.getSize() + " active connections.");
    }

    @Override
    public void serverError(String msg)
    {
        // Only logs and flags Error; the connection set is left as is.
        log.info("Status channel server error " + msg + ": closing all connections.");
        gwDevice.setFurioGatewayStatus(FurioChannel.Status, GatewayState.Error);
    }

    /**
     * A null stream raises IOException, so the drain loop treats it like a failed write and drops
     * the connection; flush pushes each event out at once.
     */
    protected void sendTCPBytes(DataOutputStream dos, byte[] bytes) throws IOException
    {
        if (dos == null) {
            throw new IOException("No TCP connection");
        }
        else {
            dos.write(bytes);
            dos.flush();
            //if here, write is ok
        }
    }

}
