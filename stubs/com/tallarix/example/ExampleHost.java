/*
 * Example host: does the part of the broadcast control host that loads this plug-in, and no more.
 * It builds the extension registry from the plug-in's plugin.xml outside OSGi, makes one
 * GenericCameraFrame per equipment type with a file camera store, lists the camera types, then
 * reads typed lines from standard input and prints every param change as "<slot> <oid> = <value>".
 *
 *   add <model-key> <address> <port> [<status-port>]   validate, create and connect a camera
 *   studio <model> [<name>]                             make a studio camera of another plug-in
 *   set <slot> <oid> <value...>                         requestParamChange, as the host's UI does
 *   get <slot> <oid>                                    print a param's value
 *   cmd <slot> <command-oid> [key=value...]             run a command and print the response
 *                                                       (values typed as the command's definition says)
 *   eo <slot> <oid>                                     ask for an external object
 *   tally <id> <red|green|off>                          publish a tally event, as a switcher would
 *   remove <slot>, quit
 *
 * Slot 0 is the PTZ frame's slot-0 device. The store folder is the first argument (default "store").
 */
package com.tallarix.example;

import com.tallarix.camera.generic.device.CameraEquipmentType;
import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.CameraType;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.GenericCameraSlot0Device;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.tally.TallyEventTSL5;
import com.tallarix.common.tally.TallyService;
import com.tallarix.example.devices.StudioCameraStandIn;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener2;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;

public class ExampleHost {

	private final PrintStream out;
	private final Map<CameraEquipmentType, GenericCameraFrame> frames = new LinkedHashMap<>();
	private final Map<Integer, Device> devices = new TreeMap<>();
	private final Set<Param<?>> watched = Collections.newSetFromMap(new IdentityHashMap<>());

	public ExampleHost(File storeFolder, PrintStream out) throws Exception {
		this.out = out;
		loadRegistry();
		FileCameraStoreManager store = new FileCameraStoreManager(storeFolder);
		for (CameraEquipmentType type : new CameraEquipmentType[] {
				CameraEquipmentType.PTZ_CAMERA_EQUIPMENT_TYPE, CameraEquipmentType.ROSS_ROBOT_EQUIPMENT_TYPE }) {
			frames.put(type, new GenericCameraFrame(store, type));
		}
		devices.put(0, frames.get(CameraEquipmentType.PTZ_CAMERA_EQUIPMENT_TYPE).getDevices().iterator().next());
	}

	/** Reads the plug-in's plugin.xml into a registry of its own and makes it the default one. */
	private static synchronized void loadRegistry() throws Exception {
		if (RegistryFactory.getRegistry() != null) return;
		Object masterToken = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, masterToken, null);
		try (InputStream in = ExampleHost.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, new RegistryContributor("com.tallarix.camera.generic",
					"com.tallarix.camera.generic", null, null), false, "plugin.xml", null, masterToken);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	public void listCameraTypes() {
		for (CameraEquipmentType type : frames.keySet()) {
			out.println("Frame " + type.getName() + ":");
			for (CameraType camType : CameraType.getSupportedCameraTypes(type)) {
				StringBuilder sb = new StringBuilder("  " + camType.getCameraType() + " (" + camType.getCameraModelDisplayName() + ")");
				for (CameraSettingType s : camType.getExtraSettings()) {
					sb.append(" [").append(s.getSettingTag()).append('=').append(s.getDefaultValue()).append(']');
				}
				out.println(sb);
			}
		}
	}

	public Device getDevice(int slot) {
		return devices.get(slot);
	}

	/** Runs one typed line; returns false on quit. */
	public boolean execute(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "add":
			add(w[1], w[2], w[3], (w.length > 4) ? w[4] : null);
			break;
		case "studio":
			studio(w[1], (w.length > 2) ? w[2] : null);
			break;
		case "set":
			set(device(w[1]), w[2], line.trim().split("\\s+", 4)[3]);
			break;
		case "get": {
			Param<?> p = device(w[1]).locateParam(w[2]);
			out.println(w[1] + " " + w[2] + ((p == null) ? " not found" : " = " + valueOf(p)));
			break;
		}
		case "cmd":
			command(Integer.parseInt(w[1]), w);
			break;
		case "eo": {
			ExternalObject eo = device(w[1]).getExternalObject(Integer.decode(w[2]));
			out.println(w[1] + " eo " + w[2] + ((eo == null) ? " none" : " " + eo.getKind() + " " + eo.getSize() + " bytes"));
			break;
		}
		case "tally":
			TallyService.getGlobalService().publish(new TallyEventTSL5(-1, Integer.parseInt(w[1]), w[2].equals("red"), w[2].equals("green")));
			break;
		case "remove":
			devices.remove(Integer.parseInt(w[1])).close();
			break;
		case "quit":
			for (GenericCameraFrame f : frames.values()) f.closeGearFrame(0);
			for (Device d : devices.values()) if (d instanceof StudioCameraStandIn) d.getFrame().closeGearFrame(0);
			return false;
		case "":
			break;
		default:
			out.println("Unknown command " + w[0]);
		}
		return true;
	}

	private Device device(String slot) {
		Device d = devices.get(Integer.parseInt(slot));
		if (d == null) throw new IllegalArgumentException("No device in slot " + slot);
		return d;
	}

	public GenericCameraDevice add(String model, String address, String port, String statusPort) {
		int slot = nextSlot();
		String[][] pairs = {
				{ "address", address }, { "port", port }, { "node-id", model + "_" + address + "_" + port },
				{ "node-name", model + " " + slot }, { "slot", Integer.toString(slot) }, { "cameramodel", model },
				{ "CONNECTION_SETTINGS_STATUS_PORT", statusPort } };
		ConnectionSettings cs = new ConnectionSettings((statusPort == null) ? java.util.Arrays.copyOf(pairs, 6) : pairs);
		for (Map.Entry<CameraEquipmentType, GenericCameraFrame> e : frames.entrySet()) {
			if (CameraType.getMatchingCameraType(e.getKey(), model) == null) continue;
			if (!e.getValue().validateNewDevice(cs)) {
				out.println("rejected " + model + " " + address + ":" + port);
				return null;
			}
			GenericCameraDevice cam = GenericCameraSlot0Device.getCamera(slot, e.getValue(), cs);
			devices.put(slot, cam);
			watch(slot, cam);
			out.println("added " + model + " in slot " + slot);
			cam.connect();
			return cam;
		}
		out.println("rejected unknown model " + model);
		return null;
	}

	/** The slot after the highest one in use (slot 0 is the PTZ frame's slot-0 device). */
	private int nextSlot() {
		return devices.isEmpty() ? 1 : Math.max(1, Collections.max(devices.keySet()) + 1);
	}

	/** A studio camera that another plug-in drives, in a frame of its own, in the next slot. */
	public Device studio(String model, String name) {
		int slot = nextSlot();
		Device cam = new StudioCameraStandIn(slot, model, (name != null) ? name : model + " " + slot);
		devices.put(slot, cam);
		watch(slot, cam);
		out.println("added " + model + " in slot " + slot + " " + cam.getPrimaryIdentifier());
		return cam;
	}

	/** Prints each change of each param of the device, including params made later. */
	private void watch(int slot, Device d) {
		ParamListener printer = p -> out.println(slot + " " + p.getOid().getStrOID() + " = " + valueOf(p));
		Runnable attachAll = () -> {
			synchronized (watched) {
				for (Param<?> p : d.getParams()) {
					if (watched.add(p)) p.addParamListener(printer);
				}
			}
		};
		d.addDeviceListener(new DeviceListener2() {
			public void statusChanged(Device dev) { attachAll.run(); }
			public void deviceChanged(Device dev) { attachAll.run(); }
			public void deviceClosed(Device dev) { out.println(slot + " closed"); }
			public void propertyUpdated(String name, Object oldValue, Object newValue) { attachAll.run(); }
		});
		attachAll.run();
	}

	/** The value as stored (numbers, not choice names), "[a, b]" for several elements. */
	private static String valueOf(Param<?> p) {
		if (p.getElementCount() == 1) return String.valueOf(p.getValue(0));
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < p.getElementCount(); i++) sb.append((i > 0) ? ", " : "").append(p.getValue(i));
		return sb.append(']').toString();
	}

	private void set(Device d, String oid, String text) throws Exception {
		Param<?> p = d.locateParam(oid);
		if (p == null) {
			out.println("No param " + oid);
			return;
		}
		String[] values = (p instanceof ParamInt || p instanceof ParamFloat) ? text.split("\\s+") : new String[] { text };
		for (int i = 0; i < values.length; i++) {
			d.requestParamChange(p, i, parse(p, values[i]));
		}
	}

	/**
	 * A command argument typed as its member in the command's definition: int, float, string, or
	 * an int array from a comma-separated list. An argument the definition does not declare is an
	 * int when it is all digits, else a string.
	 */
	private static Object argument(Param<?> member, String v) {
		if (member == null) return v.matches("-?\\d+") ? (Object) Integer.valueOf(v) : v;
		if (member instanceof ParamInt && member.isArrayParameter()) {
			return Arrays.stream(v.split(",")).map(String::trim).map(Integer::valueOf).toArray(Integer[]::new);
		}
		return parse(member, v);
	}

	private static Object parse(Param<?> p, String v) {
		if (p instanceof ParamInt) return Integer.valueOf(v);
		if (p instanceof ParamFloat) return Float.valueOf(v);
		return v;
	}

	private void command(int slot, String[] w) {
		Device d = devices.get(slot);
		Param<?> definition = d.locateParam(w[2]);
		Object members = (definition == null || definition.getElementCount() == 0) ? null : definition.getValue(0);
		Map<String, Object> args = new LinkedHashMap<>();
		for (int i = 3; i < w.length; i++) {
			String[] kv = w[i].split("=", 2);
			ISubParam member = (members instanceof ISubParamParent) ? ((ISubParamParent) members).getSubParam(kv[0]) : null;
			args.put(kv[0], argument((member == null) ? null : member.getParam(), kv[1].replace("\\s", " ")));
		}
		Command c = new Command(OIDUtils.getFrom(w[2]), definition, args,
				(cmd, ok, msg) -> out.println(slot + " response " + cmd.getCommandID().getStrOID() + " " + ok + " " + msg));
		if (!d.executeCommand(c)) out.println(slot + " command " + w[2] + " not handled");
	}

	public static void main(String[] args) throws Exception {
		ExampleHost host = new ExampleHost(new File((args.length > 0) ? args[0] : "store"), System.out);
		host.listCameraTypes();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				if (!host.execute(line)) break;
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
		System.exit(0);
	}
}
