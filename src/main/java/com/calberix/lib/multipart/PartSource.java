package com.calberix.lib.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content source for one multipart part: stream, file name, length.
 */
public abstract interface PartSource
{
  public abstract InputStream createInputStream()
    throws IOException;

  public abstract String getFileName();

  public abstract long getLength();
}
