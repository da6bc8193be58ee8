/*
 * Singleton registry for this camera family. It takes the base processors and adds decoders for
 * mounting, inversion, noise reduction, flicker, two video streams, tally, pan/tilt and digital
 * zoom. The instance is created lazily under the class lock, and the private constructor fills the
 * map once.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

/**
 * <p>Title: PivotSEMessageResponseProcessor</p>

 * <p>Description: Pivot(SE) message handler implementation
 * Parses responses from Pivot SE cameras.</p>
 *
 */
public class PivotSEMessageResponseProcessor extends
		ViscaMessageResponseProcessor {
	
	private static PivotSEMessageResponseProcessor single;
	
	/**
	 * Synchronized so that concurrent first callers share one instance.
	 */
	public static synchronized PivotSEMessageResponseProcessor getMessageProcessor() {
		if (single == null) {
			single = new PivotSEMessageResponseProcessor();
		}
		return single;
	}
	
	private PivotSEMessageResponseProcessor() {
		populateMap();
	}
	
	@Override
	protected void populateMap() {
		// Base entries are registered first; the family-specific entries follow.
		super.populateMap();
		
		addToMap("camera.version", new PivotSEVersionMessageResponseProcessor());
		addToMap("camera.mountmode",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.invert.horz",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.invert.vert",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.speedbyzoom.on",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.noisereduction.3d",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.noisereduction.2d",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.flicker.on",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("camera.flicker.freq",new ViscaFullByteMessageResponseProcessor(1));
		
		addToMap("mainstream.enable",new ViscaFullByteMessageResponseProcessor(1));
		// Resolution uses a decoder that splits its value into column and row and looks them up in
		// a format table. The same class serves substream.res and picks its table from the OID.
		addToMap("mainstream.res", new PivotStreamResolutionMessageResponseProcessor());
		// Rate is decoded from 8 half-byte units, giving up to a 32-bit value.
		addToMap("mainstream.rate", new ViscaHalfByteMessageResponseProcessor(8));
		addToMap("mainstream.frame_rate", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("mainstream.iframe", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("mainstream.encode_mode", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("mainstream.bitrate_ctrl", new ViscaFullByteMessageResponseProcessor(1));
		
		addToMap("substream.enable",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("substream.res", new PivotStreamResolutionMessageResponseProcessor());
		addToMap("substream.rate", new ViscaHalfByteMessageResponseProcessor(8));
		addToMap("substream.frame_rate", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("substream.iframe", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("substream.encode_mode", new ViscaFullByteMessageResponseProcessor(1));
		addToMap("substream.bitrate_ctrl", new ViscaFullByteMessageResponseProcessor(1));
		
		// Tally uses a subclass that also writes camera.tally.on after a change.
		addToMap("camera.tally", new PivotSETallyMessageResponseProcessor(1));

		// Built with 4 and 4, the same arguments as the 12G map and different from the 5 and 4 in
		// the Canon map.
		addToMap("ptzjoystick.pos.pantilt",new ViscaPanTiltPositionMessageResponseProcessor(4,4));
		addToMap("ptzjoystick.dzoom.on",new ViscaFullByteMessageResponseProcessor(1));
		addToMap("ptzjoystick.dzoom.mode", new ViscaFullByteMessageResponseProcessor(1));
		// Digital zoom level read from 4 half-byte units.
		addToMap("ptz.dzoom", new ViscaHalfByteMessageResponseProcessor(4));
	}
}
