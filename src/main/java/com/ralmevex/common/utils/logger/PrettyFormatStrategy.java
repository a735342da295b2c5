/*
 * The Builder takes no options and only makes instances. Each log call writes a top border, then
 * one bordered line for each line of the message, then a bottom border, all with the same priority
 * and tag, through the logcat strategy.
 */
package com.ralmevex.common.utils.logger;

/**
 * Frames each message in a box (one log line per message line) and writes it to logcat.
 */
public class PrettyFormatStrategy implements FormatStrategy {

  private static final String TOP_BORDER = "┌────────────────────────────────────────────────";
  private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────";
  private static final String LEFT_BORDER = "│ ";

  private final LogStrategy logStrategy = new LogcatLogStrategy();

  private PrettyFormatStrategy() {
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override public void log(int priority, String tag, String message) {
    logStrategy.log(priority, tag, TOP_BORDER);
    // valueOf turns a null message into "null", and split drops trailing empty strings, so "a\n\n"
    // prints a single bordered line.
    for (String line : String.valueOf(message).split("\n")) {
      logStrategy.log(priority, tag, LEFT_BORDER + line);
    }
    logStrategy.log(priority, tag, BOTTOM_BORDER);
  }

  public static class Builder {
    public PrettyFormatStrategy build() {
      return new PrettyFormatStrategy();
    }
  }
}
