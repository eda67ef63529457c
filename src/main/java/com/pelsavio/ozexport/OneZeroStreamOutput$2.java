package com.pelsavio.ozexport;

import com.pelsavio.storage.Document;
import com.pelsavio.storage.DocumentId;

/**
 * Document with a fixed id; creation time and expiry offset are always 0.
 */
class OneZeroStreamOutput$2 implements Document
{
    final DocumentId id;
    final OneZeroStreamOutput owner;

    OneZeroStreamOutput$2( final OneZeroStreamOutput owner_, final DocumentId id_ )
    {
        this.owner = owner_;
        this.id = id_;
    }

    public DocumentId getUniqueId()
    {
        return this.id;
    }

    public long getCreateTimeAsUTC()
    {
        return 0;
    }

    public int getExpiryOffset()
    {
        return 0;
    }
}
