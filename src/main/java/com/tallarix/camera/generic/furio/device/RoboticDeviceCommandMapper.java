/*
 * Builds the table of request constructors and optional-argument names used for robotic devices,
 * as one shared instance. The private constructor runs populateMap and then populateOptArgsMap.
 * Each of these first lets the base mapper register its entries, then adds the robotic preset
 * commands. Command keys are strings such as "cmds.run", so the same key string ties a command's
 * constructor to its optional arguments.
 */
package com.tallarix.camera.generic.furio.device;

import com.tallarix.camera.generic.device.GenericDeviceCommandMapper;
import com.tallarix.camera.generic.device.model.requests.CutPresetRequest;
import com.tallarix.camera.generic.device.model.requests.EditPresetRequest;
import com.tallarix.camera.generic.device.model.requests.HaltPresetRequest;
import com.tallarix.camera.generic.device.model.requests.PresetMoveCopyRequest;
import com.tallarix.camera.generic.device.model.requests.RunPresetRequest;

import java.util.Arrays;

/**
 * A command mapper that creates generic commands.
 */
public class RoboticDeviceCommandMapper extends GenericDeviceCommandMapper {

    /**
     * Created lazily by getCommandMapper; the constructor is private, so no other instance is
     * made.
     */
    private static RoboticDeviceCommandMapper single = null;

    /**
     * Gets the command mapper.
     * 
     * @return The singleton command mapper
     */
    public synchronized static RoboticDeviceCommandMapper getCommandMapper() {
        // Check to see if command mapper exists
        if (RoboticDeviceCommandMapper.single == null) {
            // command mapper doesn't exist, so create one
            RoboticDeviceCommandMapper.single = new RoboticDeviceCommandMapper();

        }
        // return single
        return RoboticDeviceCommandMapper.single;

    }

    /**
     * Creates a robotic device command mapper.
     */
    private RoboticDeviceCommandMapper() {
        super();

        // The constructor map is filled before the optional-argument map, and both are filled
        // once, when the singleton is first requested.
        this.populateMap();
        this.populateOptArgsMap();
    }

    /**
     * Populates the command mapper.
     */
    @Override
    protected void populateMap() {
        // Base entries go in first, so the robotic commands below are added after them.
        super.populateMap();

        // add any commands unique to the robotic device
        this.addToMap("cmds.run", RunPresetRequest::new);
        this.addToMap("cmds.halt", HaltPresetRequest::new);
        this.addToMap("cmds.clone", PresetMoveCopyRequest::new);
        this.addToMap("cmds.update", EditPresetRequest::new);

        // add substitute commands if needed
        this.addToMap("cmds.runExtId", RunPresetRequest::new);
        // cmds.cutExtId builds a CutPresetRequest, and cmds.runExtId above reuses the same
        // RunPresetRequest constructor as cmds.run; these two take the extra bankid optional
        // argument declared in populateOptArgsMap.
        this.addToMap("cmds.cutExtId", CutPresetRequest::new);
    }

    /**
     * Populates the optional arguments map.
     */
    @Override
    protected void populateOptArgsMap() {
        super.populateOptArgsMap();

        // add argument definitions for any unique commands
        this.addToOptArgsMap("cmds.run", Arrays.asList("duration"));

        // add argument definitions for any substitute commands
        this.addToOptArgsMap("cmds.cutExtId", Arrays.asList("bankid"));
        // Takes cmds.run's duration with bankid added, so both substitute commands accept bankid.
        this.addToOptArgsMap("cmds.runExtId", Arrays.asList("duration", "bankid"));
    }
}
