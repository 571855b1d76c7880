/*
 * Supplies a part's content stream, file name and byte length.
 */
package com.calberix.lib.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface PartSource
{
  public InputStream createInputStream()
    throws IOException;

  public String getFileName();

  public long getLength();
}
