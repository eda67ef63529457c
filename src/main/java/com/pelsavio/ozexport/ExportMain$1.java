package com.pelsavio.ozexport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Filtered stream whose close also closes the whole document stream it was cut from.
 */
final class ExportMain$1 extends FilterInputStream
{
    final InputStream fullDocument;

    ExportMain$1( final InputStream in, final InputStream fullDocument_ )
    {
        super( in );
        this.fullDocument = fullDocument_;
    }

    @Override
    public void close() throws IOException
    {
        // The filtered stream closes first, then the full document stream.
        super.close();
        this.fullDocument.close();
    }
}
