package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.gateway.FurioSession;

/**
 * Class representing the PRESET USAGE command for a given preset.
 */
public class PresetUsageCommand extends PresetRecallCommand
{
    //
    //  Common constants.
    //
    /** The name using the canonical, standard spacing format. */
    public final static String CMD_NAME = "PRESET USAGE";

    /** The name as it would be with spaces removed. */
    public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");

    //
    //  Functionality.
    //
    /**
     * Constructor to create a PRESET USAGE command from a list of strings.
     * @param session - the client session.
     * @param args - the parms list of arguments associated with a command.
     */
    public PresetUsageCommand(FurioSession session, String args[])
    {
        // All parsing of the preset ID and all error codes come from PresetRecallCommand.
        super(session, args);
    }

    /**
     * Getter to provide the command name.
     * @return - The command name.
     */
    @Override
    public String getCommandName()
    {
        // This override, together with the compressed name, is all that sets this command apart
        // from the other PresetRecallCommand subclasses.
        return CMD_NAME;
    }

    /**
     * Getter to provide the command's compressed command name.
     * @return - The compressed command name.
     */
    @Override
    public String getCommandNameCompressed()
    {
        return CMD_NAME_COMPRESSED;
    }
}
