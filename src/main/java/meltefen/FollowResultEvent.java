package meltefen;

/**
 * Posted when the answer to a follow request has been applied to the user info.
 */
public class FollowResultEvent {
}
