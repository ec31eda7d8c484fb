package app.data;

import H1.k_2;

import o1.x_2;

/**
 * Implementación mínima de un recurso que envuelve un arreglo de bytes.
 */
public class ByteArrayResource implements x_2<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = k_2.e(bytes);
    }

    @Override
    public byte[] get() {
        // Returns the stored array itself, not a copy, so a caller's writes show up in later
        // calls.
        return bytes;
    }

    @Override
    public int b() {
        return bytes.length;
    }

    @Override
    public Class<byte[]> c() {
        return byte[].class;
    }

    @Override
    public void d() {
        // no-op
    }
}
