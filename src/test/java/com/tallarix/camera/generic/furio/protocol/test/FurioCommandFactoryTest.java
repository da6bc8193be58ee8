/*
 * Checks, for each of fourteen wire strings, that the command factory returns a command with the
 * expected name and argument count. JUnit's Parameterized runner builds one test instance per row
 * of data() and passes the row's three strings to the constructor. Before the test parses the
 * row's text, setUp obtains the factory and builds a session over an unconnected socket.
 */
package com.tallarix.camera.generic.furio.protocol.test;

import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommandFactory;

import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class FurioCommandFactoryTest {
	
	FurioCommandFactory factoryUnderTest;
	
	FurioSession session;

	@Parameterized.Parameters
	public static Collection<String[]> data() {
		// Each row holds the input text, the expected command name and the expected argument
		// count, with the count kept as text to match the other columns.
		String[][] data = new String[14][3];
		data[0]  = new String[]{"NOP", "NOP", "0"};
		// A trailing newline must not change the outcome, so this row expects the same result as
		// the plain NOP row.
		data[1]  = new String[]{"NOP\n", "NOP", "0"};
		data[2]  = new String[]{"AXIS LIST", "AXIS LIST", "0"};
		data[3]  = new String[]{"SESSION", "SESSION", "0"};
		data[4]  = new String[]{"VERSION", "VERSION", "0"};
		data[5]  = new String[]{"CAMERAID", "CAMERAID", "0"};
		// Unrecognised text is expected to give a command named INVALID rather than null, and its
		// argument count is still checked against the third column.
		data[6]  = new String[]{"SYSTEM LIST", "INVALID", "2"};
		
		data[7]  = new String[]{"MOVE SET CATEGORY", "INVALID", "3"};
		// Words after a known command name are expected to become arguments, so five extra words
		// give five arguments.
		data[8]  = new String[]{"NOP ABC DEF GHI JKL MNO", "NOP", "5"};
		data[9]  = new String[]{"PRESET ADD caption 1", "PRESET ADD", "2"};
		data[10] = new String[]{"PRESET ADD caption", "PRESET ADD", "1"};
		data[11] = new String[]{"PRESET CUT 3", "PRESET CUT", "1"};
		data[12] = new String[]{"CAMERAIDA", "INVALID", "1"};
		data[13] = new String[]{"", "INVALID", "1"};
		
		return Arrays.asList(data);
	}
	
	private String commandText;
	private String expectedCommand;
	private String argListLen;
	
	public FurioCommandFactoryTest(
			String commandText, 
			String expectedCommand,
			String argListLen) {
		
		this.commandText = commandText;
		this.expectedCommand = expectedCommand;
		this.argListLen = argListLen;
	}
	
	@Before
	public void setUp() throws Exception {
		factoryUnderTest =  FurioCommandFactory.getFurioCommandFactory();
		// The socket is never connected; it only lets a session be constructed for the factory
		// call.
		Socket dummySocket = new Socket();
		session  = new FurioSession(dummySocket);
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public final void testCreateCommandFromWire() {
		
		FurioCommand command = factoryUnderTest.createCommandFromWire(commandText,session);
		
		Assert.assertEquals(commandText+" returns "+expectedCommand, expectedCommand, command.getCommandName());
		// The argument array length is converted to a string so it can be compared with the third
		// parameter column.
		Assert.assertEquals(commandText+" returns "+argListLen+" params.", argListLen, Integer.toString(command.getArguments().length));
	}

}
