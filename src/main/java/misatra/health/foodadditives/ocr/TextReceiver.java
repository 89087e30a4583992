/*
 * Single-string callback; the OCR fragment hands its host activity to detector processors as this
 * type.
 */
package misatra.health.foodadditives.ocr;

public interface TextReceiver
{
    void sendText(final String s);
}
