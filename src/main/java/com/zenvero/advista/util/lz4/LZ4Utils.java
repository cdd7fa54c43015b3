package com.zenvero.advista.util.lz4;

import net.jpountz.lz4.LZ4Factory;

public class LZ4Utils {

    public static int maxCompressedLength(int length) {
        return LZ4Factory.safeInstance().fastCompressor().maxCompressedLength(length);
    }
}
