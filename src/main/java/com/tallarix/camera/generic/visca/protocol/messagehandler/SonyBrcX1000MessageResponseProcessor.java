/*
 * Builds the single shared table mapping parameter OID strings to VISCA reply decoders for this
 * camera, layered over the generic superclass mappings. The synchronized getter creates it on
 * first use, and the private constructor fills the map exactly once.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

public class SonyBrcX1000MessageResponseProcessor extends ViscaMessageResponseProcessor {

	private static SonyBrcX1000MessageResponseProcessor single = null;
	
	
	
	/**
	 * Synchronized so two threads calling it first cannot each build and populate a table.
	 */
	public synchronized static SonyBrcX1000MessageResponseProcessor getMessageProcessor() {
		
		if (single == null) {
			single = new SonyBrcX1000MessageResponseProcessor();
		}

		return single;
	}
	
	/*
	 * Private constructor for singleton pattern
	 */
	private SonyBrcX1000MessageResponseProcessor()
	{
		populateMap();
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.camera.generic.visca.protocol.messagehandler.ViscaMessageResponseProcessor#populateMap()
	 */
	@Override
	protected void populateMap()
	{
		super.populateMap();

		/* create mapping via individual calls to the addToMap function */
		addToMap("camera.version",
				new SonyBrcVersionMessageResponseProcessor(
						SonyBrcVersionMessageResponseProcessor.SONY_BRC_X1000_MODEL_NUMBER));

		addToMap("camera.invert.vert", 
		    new ViscaFullByteMessageResponseProcessor(1));
		
		addToMap("camera.flicker.on", 
		    new ViscaFullByteMessageResponseProcessor(1));
		
		// Both noise-reduction keys get separate instances of the same processor type.
		addToMap("camera.noisereduction.combined",
		    new ViscaNoiseReductionMessageResponseProcessor());
		
		addToMap("camera.noisereduction.mode",
        new ViscaNoiseReductionMessageResponseProcessor());

		// Same (5, 4) pan-tilt form as the H900; the FR7 uses (5, 5).
		addToMap("ptzjoystick.pos.pantilt",
		    new ViscaPanTiltPositionMessageResponseProcessor(5, 4));

    // ND filter uses the one-argument half-byte form with 1, while the FR7 table uses 4.
    addToMap("paintbox.nd_filter",
        new ViscaHalfByteMessageResponseProcessor(1));

    addToMap("ptzjoystick.dzoom.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("ptzjoystick.teleconvert.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("camera.tally.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.gamma.mode",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.gamma.total",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.gamma.m_black",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    // Gamma black level is the only (2, 0) entry.
    addToMap("paintbox.gamma.black.level",
        new ViscaHalfByteMessageResponseProcessor(2, 0));

    addToMap("paintbox.color.offset",
        new ViscaHalfByteMessageResponseProcessor(1, 3));

    addToMap("paintbox.color.matrix",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.color.level",
        new ViscaHalfByteMessageResponseProcessor(1, 3));

    addToMap("paintbox.color.phase",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.level",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.auto.on",
        new ViscaFullByteMessageResponseProcessor(1));

    // Crisp and H/V ratio are full-byte values here, whereas the H900 table decodes them as
    // half-byte (2, 2).
    addToMap("paintbox.detail.crisp",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.detail.hvratio",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.detail.bw.balance",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.detail.limit",
        new ViscaFullByteMessageResponseProcessor(1));
  }

}
