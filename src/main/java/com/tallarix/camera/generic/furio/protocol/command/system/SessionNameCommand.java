/*
 * Represents SESSION NAME with a name argument; parsing reads the name from the first argument
 * through FurioParsingTools.Unescape, and serializing writes it back through Escape.
 */
package com.tallarix.camera.generic.furio.protocol.command.system;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioParsingTools;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;

public class SessionNameCommand extends FurioCommand{
	public final static String CMD_NAME = "SESSION NAME";
	public final static String CMD_NAME_COMPRESSED = CMD_NAME.replace(" ", "");
	private final static int NAME_INDEX = 0;
	
	private String name;
	
	public SessionNameCommand(FurioSession sess, String[] parts) {
		super(sess, parts);
		// With no arguments the name stays null and the error code NONAMEARG is recorded instead
		// of an exception being thrown.
		if (parts.length > 0){
			name = FurioParsingTools.Unescape(parts[NAME_INDEX]);
		} else {
			setErrorCode("NONAMEARG");
		}
		// Reads the context from sess, so this constructor needs a non-null session, unlike the
		// String constructor.
		setContext(sess.getContext());
	}
	
	public SessionNameCommand(String name){
		super(null, null);
		this.name = name;
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}
	
	@Override
	public String getCommandNameCompressed() {
		return CMD_NAME_COMPRESSED;
	}
	
	public String getName(){
		return name;
	}

	@Override
	protected StringBuilder appendWireRepresentationArgs(StringBuilder sb) {
		// A null name, as after a missing argument, adds nothing to the output.
		if (name != null){
			sb.append(" ").append(FurioParsingTools.Escape(name));
		}
		return sb;
	}
}
