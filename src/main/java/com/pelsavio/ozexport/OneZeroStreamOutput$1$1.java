package com.pelsavio.ozexport;

import com.pelsavio.storage.SharedInputStream;
import com.pelsavio.streams.ByteBufferInputStream;

import java.io.IOException;

/**
 * Forwards reads to a byte buffer stream; position is always 0 and sub-streams are unsupported.
 */
class OneZeroStreamOutput$1$1 extends SharedInputStream
{
    final ByteBufferInputStream source;
    final OneZeroStreamOutput$1 outer;

    OneZeroStreamOutput$1$1( final OneZeroStreamOutput$1 outer_, final ByteBufferInputStream stream )
    {
        super();
        this.outer = outer_;
        this.source = stream;
    }

    public long getPosition()
    {
        return 0;
    }

    @Override
    public SharedInputStream newStream( final long startAt,
                                        final long endAt )
    {
        // Callers needing a range, such as getDataDecoded, fail with this stream.
        throw new UnsupportedOperationException();
    }

    @Override
    public int read() throws IOException
    {
        return this.source.read();
    }

    @Override
    public int read( final byte[] bytes ) throws IOException
    {
        return this.source.read( bytes );
    }

    @Override
    public int read( final byte[] bytes,
                     final int offset,
                     final int length ) throws IOException
    {
        return this.source.read( bytes, offset, length );
    }

    @Override
    public long skip( final long count ) throws IOException
    {
        return this.source.skip( count );
    }

    @Override
    public void mark( final int readLimit )
    {
        this.source.mark( readLimit );
    }

    @Override
    public void reset() throws IOException
    {
        this.source.reset();
    }
}
