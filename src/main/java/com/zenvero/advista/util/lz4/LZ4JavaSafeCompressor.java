package com.zenvero.advista.util.lz4;

import net.jpountz.lz4.LZ4Factory;

public class LZ4JavaSafeCompressor {

    /**
     * LZ4 块压缩，返回压缩后的长度
     */
    public static int compress(byte[] src, int srcLength, byte[] dest, int maxDestLength) {
        // Returns the compressed length; lz4-java throws if the output would not fit in
        // maxDestLength.
        return LZ4Factory.safeInstance().fastCompressor().compress(src, 0, srcLength, dest, 0, maxDestLength);
    }
}
