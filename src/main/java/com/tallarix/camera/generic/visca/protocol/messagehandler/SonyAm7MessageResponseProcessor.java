/*
 * Provides one shared processor table that reuses every FR7 mapping, then adds a version processor
 * expecting model number 1311.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

public class SonyAm7MessageResponseProcessor extends SonyFr7MessageResponseProcessor {
  private static SonyAm7MessageResponseProcessor single = null;

  public static synchronized SonyAm7MessageResponseProcessor getAm7MessageProcessor() {
    if (single == null) {
      single = new SonyAm7MessageResponseProcessor();
    }
    return single;
  }

  /*
   * Protected constructor for singleton pattern; the map is populated by the superclass constructor
   */
  protected SonyAm7MessageResponseProcessor() {
  }

  @Override
  protected void populateMap() {
    super.populateMap();
    // Runs from the superclass constructor, after the FR7 entries, adding camera.version a second
    // time.
    addToMap("camera.version",
        new SonyBrcVersionMessageResponseProcessor(
            SonyBrcVersionMessageResponseProcessor.SONY_BRC_AM7_MODEL_NUMBER));
  }
  
  /**
   * Hides the FR7 static of the same name, so this class yields the AM7 instance.
   */
  public static SonyFr7MessageResponseProcessor getMessageProcessor()
  {
    return getAm7MessageProcessor();
  }

}
