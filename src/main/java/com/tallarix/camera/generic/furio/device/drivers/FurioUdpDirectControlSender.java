/*
 * Streams joystick axis velocities over UDP at a fixed 50 ms period, using a scheduler shared by
 * all instances. setVel updates a velocity map under velLock, and the first non-zero velocity
 * starts the periodic task. Each sendPacket stamps the command with an incrementing counter, adds
 * the non-zero velocities, sends it on the connected DatagramSocket and records timing statistics.
 * The stream stops through the lastPacket flag, set either by disconnect or after a minute of
 * all-zero velocities. The final packet carries no velocities, then the task is cancelled and the
 * stats are logged. connect must succeed before setVel takes effect.
 */
package com.tallarix.camera.generic.furio.device.drivers;

import com.tallarix.camera.generic.furio.device.RoboticDevice;
import com.tallarix.camera.generic.furio.device.model.FurioAxisManager;
import com.tallarix.camera.generic.furio.device.model.FurioAxisType;
import com.tallarix.camera.generic.furio.protocol.command.FurioUdpDirectControlCommand;
import com.tallarix.camera.generic.utils.GenericCameraLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class FurioUdpDirectControlSender
{

	/**
	 * Created lazily with one thread and shared by every sender. Nothing here shuts it down.
	 */
	private static ScheduledExecutorService executor;

	private final static int EXECUTOR_THREAD_POOL_SIZE = 1;

	private static final int SEND_PERIOD_MILLIS = 50;

	/**
	 * 1200 packets × 50 ms = 60,000 ms.
	 */
	private final static int STATIONARY_PACKETS_TO_STOP_UDP = 1200; //a minute at the send period

	public static synchronized ScheduledExecutorService getExecutorService()
	{
		if (executor == null)
		{
			executor = Executors.newScheduledThreadPool(
					EXECUTOR_THREAD_POOL_SIZE);
		}
		return executor;
	}

	/**
	 * Jitter is the absolute deviation of each send gap from the target period. Run is the time
	 * spent inside one sendPacket call.
	 */
	private static class Stats
	{
		private long statsStartMillis;
		private long packetCount;
		private long jitterSumMicros;
		private long runSumMicros;
		private final long tgtPeriodNanos; //target period between send packets calls, in nanoseconds.
		private long firstPacketTimeStamp;

		private Stats(long targetPeriodMillis)
		{
			this.tgtPeriodNanos = targetPeriodMillis * 1_000_000L;
		}

		private void start(long firstPacketTime)
		{
			packetCount = 0;
			jitterSumMicros = 0;
			runSumMicros = 0;
			firstPacketTimeStamp = firstPacketTime;
		}

		/**
		 * Example: with a 50 ms target (50,000,000 ns) and a 52,300,000 ns gap, 2,300 µs is added
		 * to the jitter sum.
		 */
		private void packet(long timeSinceLastNanos, long runNanos)
		{
			if (packetCount == 0)
			{
				statsStartMillis = System.currentTimeMillis();
			}
			packetCount = packetCount + 1;
			long jitterDiff = timeSinceLastNanos - tgtPeriodNanos;
			jitterSumMicros = jitterSumMicros + (Math.abs(jitterDiff) / 1000L);
			runSumMicros = runSumMicros + (runNanos / 1000L);
		}

		/**
		 * Example: 200 packets in 10,000 ms logs 20.0 pkts/sec. Averages are integer microseconds.
		 */
		private StringBuilder stopAndLog(StringBuilder sb, long lastTimeStamp)
		{
			long stopMillis = System.currentTimeMillis();
			long durationMillis = stopMillis - statsStartMillis;
			sb.append("UDPSTATS: pkts ").append(packetCount);
			sb.append(" from ").append(firstPacketTimeStamp).append(" to ").append(lastTimeStamp);
			sb.append(" in ").append(durationMillis).append(" ms ");
			if (packetCount > 0)
			{
				float pktRateSecs = (float) packetCount / (durationMillis / 1000f);
				sb.append(pktRateSecs).append(" pkts/sec ");
				long jitterMicros = jitterSumMicros / packetCount;
				sb.append(" AvgJitter ").append(jitterMicros).append(" us");
				long runMicros = runSumMicros / packetCount;
				sb.append(" AvgRun ").append(runMicros).append(" us");
			}
			return sb;
		}

		private StringBuilder resetAndLog(StringBuilder sb, long lastTimeStamp)
		{
			sb = stopAndLog(sb, lastTimeStamp);
			// Restarts counting with the given timestamp as the new first packet.
			start(lastTimeStamp);
			return sb;
		}
	}

	/**
	 * Gates setVel. It is false until connect succeeds and again after disconnect.
	 */
	private volatile boolean udpReady = false;
	/**
	 * Per-packet counter starting at 0. It is not reset by connect, so it keeps counting across
	 * sessions of one sender.
	 */
	private AtomicLong nextTimeStamp = new AtomicLong(0L);

	/**
	 * True when every velocity in the map is zero. It decides whether packets carry velocities or
	 * count toward the idle stop.
	 */
	private volatile boolean isStationary;
	private volatile int stationaryCount = 0;

	private DatagramSocket socket;
	private long session;

	private InetAddress ipAddress;
	private int port;

	private ScheduledFuture<?> scheduledSender;

	/**
	 * Asks the next sendPacket to send a velocity-free packet and then cancel the periodic task.
	 */
	private volatile boolean lastPacket = false;

	private final FurioAxisManager axisManager;
	private Map<String, Integer> velMap;
	private Object velLock = new Object();

	private Stats stats = new Stats(SEND_PERIOD_MILLIS);
	private long lastPacketNanos = -1L;

	private FurioUdpDirectControlCommand udpCommand;

	/**
	 * Seeds every supported axis plus "time" with zero. setVel accepts only keys already present,
	 * so unknown axes are ignored.
	 */
	public FurioUdpDirectControlSender(FurioAxisManager axisManager)
	{
		this.axisManager = axisManager;
		clearTimeStamp();
		Map<String, Integer> localVelMap;
		localVelMap = new HashMap<>();
		for (String axis : FurioAxisType.getSupportedAxes().keySet())
		{
			localVelMap.put(axis, 0);
		}
		localVelMap.put("time", 0);
		synchronized (velLock)
		{
			this.velMap = localVelMap;
			isStationary = true;
			stationaryCount = 0;
			udpReady = false;
		}
	}

	/**
	 * On an unresolvable host it sets UDP_DIRECT_ERROR and returns false. An open socket is reused
	 * after disconnecting it; otherwise a new one is created. Each successful call builds a fresh
	 * command for the new session.
	 */
	public boolean connect(String newIpAddress, int newPort, long newSession)
	{
		udpReady = false;
		try
		{
			this.ipAddress = InetAddress.getByName(newIpAddress);
		}
		catch (UnknownHostException e)
		{
			axisManager.getLogger().warn(
					"Invalid ip address for UDP direct control channel: "
							+ newIpAddress);
			axisManager.getModel().getDevice().setCommsStatus(RoboticDevice.COMMS_STATUS_UDP_DIRECT_ERROR, true, false);
			return false;
		}
		this.port = newPort;
		this.session = newSession;

		DatagramSocket localSocket = this.socket;
		if (localSocket != null && !localSocket.isClosed())
		{
			localSocket.disconnect();
		}
		else
		{
			try
			{
				this.socket = new DatagramSocket();
			}
			catch (SocketException e)
			{
				axisManager.getLogger().exception(e,
						"Creating socket for UDP direct control channel");
				return false;
			}
		}
		try
		{
			socket.connect(ipAddress, newPort);
		}
		catch (SecurityException | IllegalArgumentException | NullPointerException e)
		{
			axisManager.getLogger().exception(e,
					"Connecting socket for UDP direct control channel to " + newIpAddress + ":" + newPort);
			return false;
		}

		// Each connection starts with a fresh command for the new session.
		udpCommand =
				new FurioUdpDirectControlCommand(0L, newSession);
		udpReady = true;

		axisManager.getLogger()
				.user("UDP Direct Control ready to send packets to "
						+ newIpAddress + ":" + newPort + " for session "
						+ newSession);
		return udpReady;
	}

	/**
	 * Only requests the stop. If the task is still running, its final packet finds the socket null
	 * and is skipped, but the cancel still happens.
	 */
	public void disconnect()
	{
		udpReady = false;
		stopScheduler();
		DatagramSocket localSocket = this.socket;
		this.socket = null;
		if (localSocket != null && !localSocket.isClosed())
		{
			localSocket.disconnect();
			localSocket.close();
		}
	}

	/**
	 * Zeroes the map only when it is not already stationary.
	 */
	public void clearAxes()
	{
		synchronized (velLock)
		{
			if (!isStationary)
			{
				for (String axis : velMap.keySet())
				{
					velMap.put(axis, 0);
				}
				isStationary = true;
			}
		}
		axisManager.getLogger().debug("UDP Direct Control Channel reset all axes to 0.");
	}

	/**
	 * A zero-to-moving transition restarts the idle count and starts the sender. A return to
	 * all-zero is detected by rescanning the map. The result is udpReady, so an unknown axis still
	 * returns true.
	 */
	public boolean setVel(String axis, int vel)
	{
		if (udpReady)
		{
			synchronized (velLock)
			{
				if (velMap.containsKey(axis))
				{
					velMap.put(axis, vel);
					if (isStationary && vel != 0)
					{
						isStationary = false;
						stationaryCount = 0;
						startScheduler();
					}
					else if (isStationary == false && vel == 0)
					{
						isStationary = checkStationary();
					}
				}
			}
		}
		else
		{
			axisManager.getLogger()
					.error("UDP Direct Control received request to set axis " + axis + " when not ready.");
		}
		return udpReady;
	}

	public int getVel(String axis)
	{
		return velMap.get(axis);
	}

	/**
	 * Clearing lastPacket cancels a pending stop. A new task is scheduled only when none is
	 * running, with the first send 50 ms later.
	 */
	private void startScheduler()
	{
		lastPacket = false;
		if (scheduledSender == null || scheduledSender.isCancelled())
		{
			scheduledSender =
					getExecutorService().scheduleAtFixedRate(new Runnable()
					{
						@Override
						public void run()
						{
							sendPacket();
						}
					}, (long) SEND_PERIOD_MILLIS, (long) SEND_PERIOD_MILLIS,
							TimeUnit.MILLISECONDS);
			lastPacketNanos = System.nanoTime();
			stats.start(nextTimeStamp.get());
			axisManager.getLogger()
					.info("UDP Direct Control: starting to send packets every " + SEND_PERIOD_MILLIS + "ms.");
		}
	}

	/**
	 * Does not cancel directly. It zeroes the axes and sets lastPacket so the sender's own next
	 * run sends the final packet and cancels itself.
	 */
	private void stopScheduler()
	{
		ScheduledFuture<?> localSender = scheduledSender;
		if (localSender != null && !localSender.isCancelled())
		{
			axisManager.getLogger().debug("UDP Direct Control: setting flag to stop sender");
			clearAxes();
			lastPacket = true;
		}
	}

	private void sendPacket()
	{
		long startNanos = System.nanoTime();
		// The counter advances on every packet, including stationary and final ones.
		udpCommand.update(getNextTimeStamp());

		if(lastPacket == false)
		{
			// if the message was last packet then don't include any of the axis vel parameters
			// just send the command to say we have finished using (zero) all joystick axis
			synchronized (velLock)
			{
				if (!isStationary)
				{
					for (Map.Entry<String, Integer> entry : velMap
							.entrySet())
					{
						if (entry.getValue() != 0)
						{
							udpCommand.putVel(entry.getKey(), entry.getValue());
						}
					}
				}
				else
				{
					// On the 1201st stationary tick the stop is requested, and that same packet
					// becomes the final one.
					stationaryCount++;
					if (stationaryCount > STATIONARY_PACKETS_TO_STOP_UDP)
					{
						axisManager.getLogger().info(
								"UDP Direct Control: Joystick stationary for " + stationaryCount
										+
										" packets - suspending UDP stream.");
						lastPacket = true;
					}
				}
			}
		}

		byte[] packet = udpCommand.getBytesForWire();

		DatagramSocket localSocket = socket;
		// The socket may be null or closed after disconnect. The send is then skipped, but the
		// stop handling below still runs.
		if (localSocket != null && !localSocket.isClosed())
		{
			try
			{
				localSocket.send(new DatagramPacket(packet, packet.length));
				long sendNanos = System.nanoTime();
				stats.packet(sendNanos - lastPacketNanos, sendNanos - startNanos);
				lastPacketNanos = sendNanos;

				if (!isStationary)
				{
					axisManager.getLogger()
							.debug("UDP: " + GenericCameraLogger
									.getByteString(packet));
				}
			}
			catch (IOException e)
			{
				axisManager.getLogger()
						.exception(e, "sending UDP control packet.");
			}
		}

		synchronized (velLock)
		{
			if (lastPacket)
			{
				axisManager.getLogger()
						.info("UDP Direct Controller: Stopping UDP packets");
				ScheduledFuture<?> localSender = this.scheduledSender;
				if (localSender != null && !localSender.isCancelled())
				{
					// cancel(false) lets the current run finish. Nulling the field lets startScheduler
					// create a new task later.
					localSender.cancel(false);
					scheduledSender = null;
					// now dump stats to the log.
					StringBuilder sb = new StringBuilder();
					sb = stats.stopAndLog(sb, nextTimeStamp.get());
					axisManager.getLogger().info(sb.toString());
				}
				lastPacket = false;
			}
		}
	}

	/**
	 * Callers hold velLock, so the map cannot change during the scan.
	 */
	private boolean checkStationary()
	{
		for (Integer vel : velMap.values())
		{
			if (vel != 0)
			{
				return false;
			}
		}
		return true;
	}

	private void clearTimeStamp()
	{
		nextTimeStamp.set(0);
	}

	private long getNextTimeStamp()
	{
		return nextTimeStamp.getAndIncrement();
	}

}
