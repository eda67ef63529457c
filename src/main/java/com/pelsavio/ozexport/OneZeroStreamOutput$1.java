package com.pelsavio.ozexport;

import com.pelsavio.storage.DocumentData;
import com.pelsavio.storage.SharedInputStream;
import com.pelsavio.streams.ByteBufferOutputStream;

/**
 * Data of a document held in a byte buffer; each stream handed out reads the buffer from the start.
 */
class OneZeroStreamOutput$1 implements DocumentData
{
    final ByteBufferOutputStream out;

    OneZeroStreamOutput$1( final ByteBufferOutputStream out_ )
    {
        this.out = out_;
    }

    public SharedInputStream getInputStream()
    {
        return new OneZeroStreamOutput$1$1( this, this.out.asInputStream() );
    }
}
