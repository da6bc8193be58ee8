/*
 * Receives UDP direct control packets on one port through a global processor registered with
 * UDPListener, parses each into a FurioUdpDirectControlCommand and passes the valid ones to the
 * gateway device. The listener's connected and disconnected callbacks set the UdpDirect channel to
 * Ready or Error, and close unregisters the processor and marks the channel Closed.
 */
package com.tallarix.camera.generic.furio.gateway;

import static com.tallarix.camera.generic.device.IGenericCameraLogger.getByteString;

import com.tallarix.camera.generic.communications.UDPListener;
import com.tallarix.camera.generic.communications.UDPListener.IGenericProcessor;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice;
import com.tallarix.camera.generic.device.gateways.IFurioGatewayDevice.FurioChannel;
import com.tallarix.camera.generic.furio.protocol.command.FurioUdpDirectControlCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter.GatewayState;

public class FurioUdpDirectControlReceiver implements IGenericProcessor
{
    
    private final FurioGateway gateway;
    
    private final IFurioGatewayDevice gwDevice;
    
    private final IGenericCameraLogger log;
    
    private final int udpPort;
    
    private UDPListener udpListener;
    
    private volatile boolean closed = false;
    

    public FurioUdpDirectControlReceiver(FurioGateway gateway, IFurioGatewayDevice gwDevice, int udpPort)
    {
        this.gateway = gateway;
        this.gwDevice = gwDevice;
        this.log = gwDevice.getLogger();
        this.udpPort = udpPort;
        
        // Registration happens in the constructor; unlike FurioStatusSender there is no separate
        // start call.
        udpListener = UDPListener.registerGlobalProcessor(udpPort, this, true);
    }
    
    public void close()
    {
        closed = true; // will stop handling new commands as soon as this flag is set
        // Runs after the flag is set, so packets delivered during removal are already refused.
        udpListener.removeGlobalProcessor(this, false);
        gwDevice.setFurioGatewayStatus(FurioChannel.UdpDirect, GatewayState.Closed);
    }

    
    // From IGenericProcessor (UDPListener)
    //-------------------------------------------------------------------------

    @Override
    public void connected()
    {
        log.info("UDP Direct Control Channel on Port " + udpPort + " ready.");
        gwDevice.setFurioGatewayStatus(FurioChannel.UdpDirect, GatewayState.Ready);
    }

    @Override
    public boolean handleReceivedCommand(byte[] packet)
    {
        // Returns false only once closed; every other packet returns true, including ones dropped
        // because they fail to parse or validate.
        if (closed)
            return false;
            
        // A null result means the bytes couldn't be parsed; both that and an invalid command are
        // dropped with only a debug log.
        FurioUdpDirectControlCommand command = FurioUdpDirectControlCommand.parseCommandFromWire(packet);
        
        if (command == null) {
            log.debug("UDP Direct Control: failed to parse UDP Slaving command " + getByteString(packet));
        }
        else if (!command.isValid()) {
            log.debug("UDP Direct Control: invalid packet " + getByteString(packet));
        }
        else {
            gwDevice.handleDirectControlCommand(command);
        }
        
        return true;
    }

    @Override
    public void disconnected()
    {
        log.info("UDP Direct Control Channel on Port " + udpPort + " closed.");
        // Losing the listener is reported as Error, distinct from the Closed state set by close.
        gwDevice.setFurioGatewayStatus(FurioChannel.UdpDirect, GatewayState.Error);
    }
    

}
