/*
 * Builds the single shared table that maps parameter OID strings to VISCA reply decoders for this
 * camera, adding camera-specific entries on top of the generic ones from the superclass. The
 * getter creates the instance on first use, and the constructor fills the map once. Later calls
 * just return the same object.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

public class SonyBrcH900MessageResponseProcessor extends ViscaMessageResponseProcessor {

  /**
   * Created lazily under the synchronized getter, so concurrent first calls still yield one
   * instance.
   */
  private static SonyBrcH900MessageResponseProcessor single = null;

  public static synchronized SonyBrcH900MessageResponseProcessor getMessageProcessor() {
    if (single == null) {
      single = new SonyBrcH900MessageResponseProcessor();
    }
    return single;
  }

  /*
   * Private constructor for singleton pattern
   */
  private SonyBrcH900MessageResponseProcessor() {
    populateMap();
  }

  /* (non-Javadoc)
   * @see com.tallarix.camera.generic.visca.protocol.messagehandler.ViscaMessageResponseProcessor#populateMap()
   */
  @Override
  protected void populateMap() {
    // Generic mappings go in first; the entries below are added after them.
    super.populateMap();

    /* create mapping via individual calls to the addToMap function */
    addToMap("camera.version",
        new SonyBrcVersionMessageResponseProcessor(
            SonyBrcVersionMessageResponseProcessor.SONY_BRC_H900_MODEL_NUMBER));

    // On, invert, mode and matrix keys all use the full-byte decoder with 1; level-style keys use
    // the half-byte decoder, mostly as (2, 2).
    addToMap("camera.invert.vert",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("camera.flicker.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("camera.flicker.freq",
        new ViscaFullByteMessageResponseProcessor(1));

    // Pan-tilt position uses (5, 4), as in the X1000 table; the FR7 table uses (5, 5).
    addToMap("ptzjoystick.pos.pantilt",
        new ViscaPanTiltPositionMessageResponseProcessor(5, 4));

    addToMap("camera.tally.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.color.detail.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.color.detail.level",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.color.detail.sat",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    // Colour detail phase is the only (3, 1) entry here.
    addToMap("paintbox.color.detail.phase",
        new ViscaHalfByteMessageResponseProcessor(3, 1));

    addToMap("paintbox.color.detail.width",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.on",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.detail.level",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.frequency",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.crisp",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.hvratio",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.knee",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.limiter.w",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.detail.limiter.b",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.gamma.mode",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.gamma.total",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.gamma.m_black",
        new ViscaHalfByteMessageResponseProcessor(2, 2));

    addToMap("paintbox.bars.on",
        new ViscaFullByteMessageResponseProcessor(1));

    // Colour offset and colour level share the (1, 3) form.
    addToMap("paintbox.color.offset",
        new ViscaHalfByteMessageResponseProcessor(1, 3));

    addToMap("paintbox.color.matrix",
        new ViscaFullByteMessageResponseProcessor(1));

    addToMap("paintbox.color.level",
        new ViscaHalfByteMessageResponseProcessor(1, 3));

    addToMap("paintbox.color.phase",
        new ViscaHalfByteMessageResponseProcessor(2, 2));


  }

}
