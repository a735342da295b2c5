package meltefen;

/**
 * Posted when the anchor's fans count has changed.
 */
public class FansNumUpdateEvent {
}
