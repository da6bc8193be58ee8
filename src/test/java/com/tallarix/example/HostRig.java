package com.tallarix.example;

import com.tallarix.example.devices.RoboticHeadStandIn;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Assume;

/**
 * Test rig: the example host (the start, as the host joins the plug-in) with its output captured,
 * plus the stand-in devices: a robotic head on loopback ports, and VISCA cameras in a network
 * namespace of their own (made by stubs/camera-netns.sh; needs root and iproute2).
 */
public class HostRig implements AutoCloseable {

	/** The camera test host: namespace name and /24 test subnet (host .1, cameras .2), from the environment. */
	public static final String NAMESPACE = System.getenv().getOrDefault("CAMTEST_NS", "camtest");
	public static final String SUBNET = System.getenv().getOrDefault("CAMTEST_SUBNET", "10.78.0");
	public static final String CAMERA_ADDRESS = SUBNET + ".2";
	/** Where the stand-in classes were built. */
	public static final String CLASSES = new File(RoboticHeadStandIn.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();

	private static boolean namespaceUp;

	public final File store;
	public final ExampleHost host;
	private final List<String> lines = new ArrayList<>();
	private final List<Process> processes = new ArrayList<>();

	public HostRig() throws Exception {
		this(Files.createTempDirectory("store").toFile());
	}

	public HostRig(File store) throws Exception {
		this.store = store;
		this.host = new ExampleHost(store, new PrintStream(new LineCollector(), true, StandardCharsets.UTF_8));
	}

	/** Runs one typed line of the example host. */
	public HostRig run(String line) throws Exception {
		host.execute(line);
		return this;
	}

	public Device device(int slot) {
		return host.getDevice(slot);
	}

	/** The value as stored (numbers, not choice names); several elements joined with ",". */
	public String value(int slot, String oid) {
		Param<?> p = device(slot).locateParam(oid);
		if (p == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.getElementCount(); i++) sb.append((i > 0) ? "," : "").append(p.getValue(i));
		return sb.toString();
	}

	/** Waits until the param shows the value, failing after the timeout. */
	public void awaitValue(int slot, String oid, String expected, long seconds) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (System.nanoTime() < end) {
			if (expected.equals(value(slot, oid))) return;
			Thread.sleep(50);
		}
		Assert.assertEquals(oid, expected, value(slot, oid));
	}

	/** Waits for a printed line matching the pattern (from all output so far) and returns it. */
	public String await(String regex, long seconds) throws InterruptedException {
		Pattern p = Pattern.compile(regex);
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		int from = 0;
		while (true) {
			synchronized (lines) {
				for (; from < lines.size(); from++) {
					if (p.matcher(lines.get(from)).find()) return lines.get(from);
				}
				long left = end - System.nanoTime();
				if (left <= 0) {
					Assert.fail("No output matching " + regex);
				}
				lines.wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(left)));
			}
		}
	}

	/** How many lines printed so far match the pattern. */
	public long count(String regex) {
		Pattern p = Pattern.compile(regex);
		synchronized (lines) {
			return lines.stream().filter(l -> p.matcher(l).find()).count();
		}
	}

	/** Forgets the output so far, so that await looks only at what follows. */
	public void clearOutput() {
		synchronized (lines) {
			lines.clear();
		}
	}

	/** A robotic head stand-in on free loopback ports: {command port, status port}. */
	public static int[] startHead() throws Exception {
		int[] ports = { freePort(), freePort(), freePort() };
		new RoboticHeadStandIn(ports[0], ports[1], ports[2], "1").start();
		return ports;
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Makes the camera test host (a network namespace) once; skips the test where it cannot be made. */
	public static synchronized String cameraHost() throws Exception {
		if (!namespaceUp) {
			Assume.assumeTrue("needs root and iproute2", new File("/usr/sbin/ip").exists() && "root".equals(System.getProperty("user.name")));
			Process p = new ProcessBuilder("bash", "stubs/camera-netns.sh", "up", "--ns", NAMESPACE, "--subnet", SUBNET,
					"--cp", CLASSES, "--model", "ross12g", "--port", "52380", "--http", "--http-port", "8080",
					"--user", "admin", "--pass", "secret", "--extra", "--quiet").inheritIO().start();
			Assert.assertEquals(0, p.waitFor());
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					new ProcessBuilder("bash", "stubs/camera-netns.sh", "down", "--ns", NAMESPACE).start().waitFor();
				} catch (Exception e) {
					// the namespace goes when the machine does
				}
			}));
			namespaceUp = true;
		}
		return CAMERA_ADDRESS;
	}

	/** Starts one more VISCA camera stand-in of the model on the camera test host. */
	public String startCamera(int port, String model) throws Exception {
		String address = cameraHost();
		Process p = new ProcessBuilder("ip", "netns", "exec", NAMESPACE, "java", "-cp", CLASSES,
				"com.tallarix.example.devices.ViscaCameraStandIn", address, Integer.toString(port), model, "--quiet")
				.redirectErrorStream(true).redirectOutput(new File(CLASSES, "../camera-" + port + ".log")).start();
		processes.add(p);
		Thread.sleep(700);
		return address;
	}

	@Override
	public void close() throws Exception {
		host.execute("quit");
		for (Process p : processes) {
			p.destroy();
			p.waitFor(5, TimeUnit.SECONDS);
		}
	}

	private class LineCollector extends OutputStream {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		@Override
		public void write(int b) {
			synchronized (lines) {
				if (b == '\n') {
					lines.add(buf.toString(StandardCharsets.UTF_8));
					buf.reset();
					lines.notifyAll();
				} else {
					buf.write(b);
				}
			}
		}
	}
}
