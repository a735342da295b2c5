package meltefen;

/**
 * Posted on the EventBus when the permission screen has its answer.
 */
public class PermissionGrantedEvent {
}
