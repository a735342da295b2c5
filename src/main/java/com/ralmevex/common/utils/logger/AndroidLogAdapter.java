/*
 * Passes every message unchanged to a format strategy. Without one, it uses a pretty-format
 * strategy built with the builder's defaults.
 */
package com.ralmevex.common.utils.logger;

import com.telderex.log.Preconditions;

public class AndroidLogAdapter implements LogAdapter {

  private final FormatStrategy formatStrategy;

  public AndroidLogAdapter() {
    formatStrategy = PrettyFormatStrategy.newBuilder().build();
  }

  public AndroidLogAdapter(FormatStrategy formatStrategy) {
    this.formatStrategy = Preconditions.checkNotNull(formatStrategy);
  }

  /**
   * No priority or tag is filtered out here.
   */
  @Override public boolean isLoggable(int priority, String tag) {
    return true;
  }

  @Override public void log(int priority, String tag, String message) {
    formatStrategy.log(priority, tag, message);
  }
}
