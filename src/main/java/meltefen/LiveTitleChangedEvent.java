package meltefen;

/**
 * The live title was saved; the new title is in LiveInfoManager.
 */
public class LiveTitleChangedEvent {
}
