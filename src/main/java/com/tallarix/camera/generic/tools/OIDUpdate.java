/*
 * Renames dotted identifiers across a directory tree of source and descriptor files by rewriting
 * each file in place. main holds a flat array of alternating old and new names, asks on the
 * console for confirmation, then walks the whole tree with replaceAllInAllFiles once per pair.
 * That walk recurses into directories, reads each matching file fully as UTF-8, applies
 * replaceAllInFile and writes the file back only when the text changed. Pairs run one after
 * another over the same files, so a later pair sees the output of every earlier one.
 */
package com.tallarix.camera.generic.tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OIDUpdate {

	/**
	 * This is a plain substring test with no delimiter rules, so it can report a match that
	 * replaceAllInFile leaves untouched. In that case the caller prints FOUND but saves nothing.
	 */
	public boolean foundInFile(String find, String replace, String content) {
		if (content.indexOf(find) >= 0)
			return true;

		return false;
	}
	
	/**
	 * Replaces find only where it touches a delimiter: wrapped in double quotes after a "_d_"
	 * prefix, in single or double quotes, after or before a semicolon, or before a comma. Bare
	 * occurrences are left alone. The semicolon and comma forms check one side only, so
	 * ";camera.format.video" also matches the start of ";camera.format.video.res". That is why
	 * main lists longer names before their shorter prefixes.
	 */
	public String replaceAllInFile(String find, String replace, String content) {
		return content
				.replace("\"_d_" + find + "\"", "\"_d_" + replace + "\"")
				.replace("'" + find + "'", "'" + replace + "'")
				.replace("\"" + find + "\"", "\"" + replace + "\"")
				.replace(";" + find, ";" + replace)
				.replace(find + ";", replace + ";")
				.replace(find + ",", replace + ",");
				
	}

	public void replaceAllInAllFiles(String find, String replace, File start) {

		// Skips this tool's own source so its table of names is not rewritten by its own run.
		if (start.getName().equals("OIDUpdate.java"))
			return;

		if (start.isDirectory()) {

			for (File f : start.listFiles()) {
				// Entries whose names start with a dot are skipped entirely, whether they are
				// files or directories.
				if (!f.getName().startsWith("."))
					replaceAllInAllFiles(find, replace, f);
			}
			return;

		// Only process source files...
		} else if (start.getName().toLowerCase().endsWith(".java")
				|| start.getName().toLowerCase().endsWith(".ogjson")
				|| start.getName().toLowerCase().endsWith(".grid")
				|| start.getName().toLowerCase().endsWith(
						".widgetdescriptor")) {

			// The whole file is buffered in memory before any replacement. The output stream is
			// opened only after reading ends, so it never truncates a file that is still being
			// read.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FileOutputStream fos = null;

			try (FileInputStream fis = new FileInputStream(start);
					BufferedInputStream bis = new BufferedInputStream(fis)) {

				byte[] readBuffer = new byte[1024];
				int readLen = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((readLen = bis.read(readBuffer)) >= 0) {
					os.write(readBuffer, 0, readLen);
				}

				// Files are read as UTF-8, and the saved bytes are the UTF-8 encoding of the
				// decoded text.
				String fileContent = os.toString("UTF-8");
				String newContent = replaceAllInFile(find, replace, fileContent);
				if (foundInFile(find, replace, fileContent)) {
					System.out.println("FOUND " + find + " IN " + start);
					// Writing only when the text changed leaves files with no delimited match
					// unwritten.
					if (!fileContent.equals(newContent)) {
						System.out.println("SAVING CHANGES TO " + start);
						fos = new FileOutputStream(start);
						fos.write(newContent.getBytes(StandardCharsets.UTF_8));
						fos.close();
						// Clearing fos after a successful close tells the finally block there is
						// nothing left to close. If write throws, fos stays set and the finally
						// block closes it.
						fos = null;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void main(String[] args) {
		// Each even position holds an old name and the next position holds its new name. Within a
		// group, longer names come before their prefixes. For example, "camera.format.video.res"
		// comes before "camera.format.video"; otherwise the semicolon form would turn
		// ";camera.format.video.res" into ";video.format.res" before the longer pair ran.
		String pairs[] = {
				
				"camera.menus.up", 								"onscreen.menu.up",
				"camera.menus.down",							"onscreen.menu.down",
				"camera.menus.left", 							"onscreen.menu.left",
				"camera.menus.right", 							"onscreen.menu.right",		
				"camera.menus.enter",							"onscreen.menu.enter",
				"camera.menus.back",							"onscreen.menu.back",
				"camera.menus.onscreen",						"onscreen.menu.on",
				
				"camera.power.onoff", 							"camera.power.on",
				"camera.format.video.res", 						"video.res",
				"camera.format.video.freq", 					"video.freq",
				"camera.format.video.set", 						"video.set",
				"camera.format.video", 							"video.format",
				"camera.format.mainstream.res",					"mainstream.res",
				"camera.format.mainstream.rate", 				"mainstream.rate",
				"camera.format.mainstream.encodemode", 			"mainstream.encode_mode",
				"camera.format.mainstream.framerate", 			"mainstream.frame_rate",
				"camera.format.mainstream.bitratectrl", 		"mainstream.bitrate_ctrl",
				"camera.format.mainstream.iframe", 				"mainstream.iframe",
				"camera.format.substream.res", 					"substream.res",
				"camera.format.substream.rate", 				"substream.rate",
				"camera.format.substream.encodemode", 			"substream.encode_mode",
				"camera.format.substream.framerate", 			"substream.frame_rate",
				"camera.format.substream.bitratectrl", 			"substream.bitrate_ctrl",
				"camera.format.substream.iframe", 				"substream.iframe",
				
				"joystick.invert.vertical", 					"camera.joystick.invert.vertical",
				"joystick.invert.horizontal",					"camera.joystick.invert.horizontal",
				"camera.speedbyzoom.onoff", 					"camera.speedbyzoom.on",
				
				"ptz.focus.recall.override", 					"shot.focus.override",
				"paint.exposure.recall.override", 				"shot.exposure.override",
				"paint.whitebalance.recall.override",			"shot.whitebalance.override",
				
				"ptz.focus.recall", 							"shot.focus.recall",
				"paint.exposure.recall", 						"shot.exposure.recall",
				"paint.whitebalance.recall", 					"shot.whitebalance.recall",
				
				"paint.autoexposure.mode", 						"paintbox.autoexposure.mode",
				"paint.backlight.onoff", 						"paintbox.backlight.on",
				"paint.iris.auto", 								"paintbox.iris.auto_on",
				"paint.shutter.inc", 							"paintbox.shutter.preset.inc",
				"paint.shutter.dec", 							"paintbox.shutter.preset.dec",
				"paint.shutter", 								"paintbox.shutter.preset",
				"paint.gain.inc", 								"paintbox.gain.inc",
				"paint.gain.dec", 								"paintbox.gain.dec",
				"paint.gain", 									"paintbox.gain",
				"paint.whitebalance.mode", 						"paintbox.whitebalance.mode",
				"paint.whitebalance.onepush.trigger", 			"paintbox.whitebalance.onepush.trigger",
				
				"ptz.pan.position", 							"ptzjoystick.pos.pan",
				"ptz.tilt.position", 							"ptzjoystick.pos.tilt",
				"ptz.pantilt.speed.combined", 					"ptzjoystick.vel.pantilt",
				"ptz.pantilt.position.combined", 				"ptzjoystick.pos.pantilt",
				"ptz.pantilt.stop", 							"ptzjoystick.vel.pantilt.stop",
				"ptz.pantilt.home", 							"ptzjoystick.pos.pantilt.home",
				"ptz.pantilt.reset", 							"ptzjoystick.pantilt.reset",
						
				"ptz.focus.auto", 								"ptzjoystick.focus.auto_on",
				"ptz.focus.near.fixed", 						"ptzjoystick.vel.focus.near.fixed",
				"ptz.focus.far.fixed", 							"ptzjoystick.vel.focus.far.fixed",
				"ptz.focus.stop", 								"ptzjoystick.vel.focus.stop",
				"ptz.focus.onepush.trigger", 					"ptzjoystick.focus.onepush.trigger",
				"ptz.focus", 									"ptzjoystick.pos.focus",
				
				"ptz.zoom.tele", 								"ptzjoystick.vel.zoom.tele.fixed",
				"ptz.zoom.wide",								"ptzjoystick.vel.zoom.wide.fixed",
				"ptz.zoom.stop", 								"ptzjoystick.vel.zoom.stop",
				"ptz.zoom.digital.onoff", 						"ptzjoystick.dzoom.on",
				"ptz.zoom.digital.limit", 						"ptzjoystick.dzoom.limit",
				"ptz.zoom.digital.mode", 						"ptzjoystick.dzoom.mode",
				"ptz.zoom.digital", 							"ptzjoystick.pos.dzoom",
				
				// Must be last in each section so most specific replacements are
				// replaced first...
				"ptz.zoom", 									"ptzjoystick.pos.zoom",
				"shot.name.default", 							"shot.defaultname",
				"params.preset.display.offset", 				"shot.display.offset",		
				"paintbox.gain.inc", 							"paintbox.mastergain.inc",
				"paintbox.gain.dec", 							"paintbox.mastergain.dec",
				"paintbox.gain", 								"paintbox.mastergain",								
				};

		System.out.println("--Warning... this overwrites files!");
		
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				
		System.out.print("Type OK to continue> ");

		try {
			// Loops until a line exactly equal to OK is typed; any other text, including lowercase
			// ok, prompts again.
			String line;
			while (!"OK".equals(line = br.readLine())) {
				if (line == null) {
					System.out.println();
					System.out.println("Input ended before OK; nothing changed.");
					return;
				}
				System.out.print("Type OK to continue> ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		OIDUpdate oidUpdate = new OIDUpdate();
		
		// The tree root is fixed here, and every supported file under it is rewritten in place.
		File start = new File("C:\\DATA\\ScratchWspace");

		// Steps by two so pairs[i] and pairs[i + 1] form one old/new pair. Each pair triggers a
		// full walk of the tree, so a run costs one traversal per pair.
		for (int i = 0; i < pairs.length; i = i +2) {
			System.out.println("REPLACING: " + pairs[i] + " with " + pairs[i + 1]);
			oidUpdate.replaceAllInAllFiles(pairs[i], pairs[i + 1], start);
		}
	}
}
