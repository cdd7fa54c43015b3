package com.zenvero.advista.net;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 可设置压缩级别的 GZIP 输出流
 */
class LevelGZIPOutputStream extends GZIPOutputStream {
    public LevelGZIPOutputStream(OutputStream out, int level) throws IOException {
        super(out);
        // def is the inherited Deflater, so the level covers all data written after construction.
        def.setLevel(level);
    }
}
