package meltefen;

/**
 * Posted on EventBus when the phone's call state changes.
 */
public class PhoneStateEvent {
}
