/*
 * Supplies a multipart part's content, file name and length from one file, opening the file again
 * on each createInputStream call.
 */
package com.calberix.lib.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A part's content read from a file.
 */
public class FilePartSource implements PartSource {

    private final File mFile;

    public FilePartSource(File file) {
        mFile = file;
    }

    @Override
    public InputStream createInputStream() throws IOException {
        // Each call opens a new stream, and the caller must close it.
        return new FileInputStream(mFile);
    }

    @Override
    public String getFileName() {
        return mFile.getName();
    }

    @Override
    public long getLength() {
        return mFile.length();
    }
}
