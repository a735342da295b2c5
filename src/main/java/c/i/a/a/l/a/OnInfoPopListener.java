package c.i.a.a.l.a;

/**
 * What the in-game info panel reports back to its screen; the screen's callback type extends it.
 */
public interface OnInfoPopListener {
}
