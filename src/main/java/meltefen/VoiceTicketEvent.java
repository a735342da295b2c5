/*
 * Event with an eventType code: VoiceTicketCallback posts 1 after a usable ticket and 2 to ask for
 * a retry.
 */
package meltefen;

public class VoiceTicketEvent {
    public int eventType;

    public VoiceTicketEvent(int eventType) {
        this.eventType = eventType;
    }
}
