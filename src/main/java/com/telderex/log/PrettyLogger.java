/*
 * A LogStrategy whose settings are copied once from a Builder into final fields. LINE_SEPARATOR is
 * the platform line separator read from system properties.
 */
package com.telderex.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log strategy configured through {@link Builder}.
 */
public class PrettyLogger implements LogStrategy {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public final Date date;
  public final SimpleDateFormat formatter;
  public final LogPrinter printer;
  public final String tag;

  public PrettyLogger(Builder builder) {
    // Only the builder itself is checked; its date, formatter and printer may be null and are
    // copied as is.
    Preconditions.checkNotNull(builder);

    date = builder.date;
    formatter = builder.formatter;
    printer = builder.printer;
    tag = builder.tag;
  }

  public static final class Builder {
    public Date date;
    public SimpleDateFormat formatter;
    public LogPrinter printer;
    public String tag = "PRETTY_LOGGER";

  }

}
