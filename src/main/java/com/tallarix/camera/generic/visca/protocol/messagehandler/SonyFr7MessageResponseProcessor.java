/*
 * Holds the shared reply-decoder table for the FR7, adding its own OID mappings to the generic
 * ones from the superclass. Unlike the other camera tables, its constructor is protected so the
 * AM7 table can extend it. That subclass keeps its own singleton and overrides populateMap(),
 * which this constructor then calls.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

public class SonyFr7MessageResponseProcessor extends ViscaMessageResponseProcessor {

  /**
   * Holds only an instance of this exact class; the AM7 subclass keeps its own field.
   */
  private static SonyFr7MessageResponseProcessor single = null;

  public synchronized static SonyFr7MessageResponseProcessor getMessageProcessor() {
    if (single == null) {
      single = new SonyFr7MessageResponseProcessor();
    }
    return single;
  }

  /*
   * Protected constructor for singleton pattern
   */
  protected SonyFr7MessageResponseProcessor() {
    // This overridable call runs the subclass override when a subclass is being built, before that
    // subclass's constructor body.
    populateMap();
  }

  /* (non-Javadoc)
   * @see com.tallarix.camera.generic.visca.protocol.messagehandler.ViscaMessageResponseProcessor#populateMap()
   */
  @Override
  protected void populateMap() {
    super.populateMap();

    /* create mapping via individual calls to the addToMap function */
    addToMap("camera.version",
        new SonyBrcVersionMessageResponseProcessor(
            SonyBrcVersionMessageResponseProcessor.SONY_ILME_FR7_MODEL_NUMBER));

    // Pan-tilt position uses (5, 5) here, unlike the (5, 4) of the H900 and X1000 tables.
    addToMap("ptzjoystick.pos.pantilt",
        new ViscaPanTiltPositionMessageResponseProcessor(5, 5));

    addToMap("camera.pantilt.speed.mode",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("camera.pantilt.speed.step",
        new ViscaFullByteMessageResponseProcessor(1));

    // Focus, white-balance gains, colour slider, ND filter level and black levels all use the
    // one-argument half-byte form with 4.
    addToMap("ptzjoystick.pos.focus",
        new ViscaHalfByteMessageResponseProcessor(4));

    // Auto and mode switches use the full-byte decoder with 1.
    addToMap("paintbox.iris.auto_on", 
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.shutter.mode", 
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.mastergain.auto_on", 
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.autoexposure.level",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.spotlight.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.whitebalance.gain.r",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.whitebalance.gain.b",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.whitebalance.color.slider",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.nd_filter",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.nd_filter.mode",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.nd_filter.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.nd_filter.auto_on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.nd_filter.preset",
        new ViscaFullByteMessageResponseProcessor(1));

    // Both tally keys are decoded the same way, as full single bytes.
    addToMap("camera.tally.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("camera.tally.green.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.black.master_black",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.black.r",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.black.b",
        new ViscaHalfByteMessageResponseProcessor(4));

    addToMap("paintbox.bars.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.detail.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.detail.level",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

  }
}
