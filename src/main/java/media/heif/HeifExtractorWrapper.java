/*
 * Forwards the extractor calls to a HeifExtractor it creates itself. Sniffing is the one
 * exception: when isFallback is set, c calls o7_2.a with false instead of consulting the delegate,
 * which passes true.
 */
package media.heif;

import S1.k_2;
import S1.n_2;
import S1.o_2;
import S1.p_2;
import S1.q_2;

import java.io.IOException;

import k4.o7_2;

public final class HeifExtractorWrapper implements n_2 {
    public final boolean isFallback;
    public final n_2 delegate;

    public HeifExtractorWrapper() {
        isFallback = false;
        delegate = new HeifExtractor();
    }

    @Override
    public final boolean c(o_2 input) throws IOException {
        if (isFallback) {
            return o7_2.a((k_2) input, false);
        }
        return delegate.c(input);
    }

    @Override
    public final void e(p_2 output) {
        delegate.e(output);
    }

    @Override
    public final int a(o_2 input, q_2 seekPosition)
            throws IOException {
        return delegate.a(input, seekPosition);
    }

    @Override
    public final void b(long position, long timeUs) {
        delegate.b(position, timeUs);
    }

    @Override
    public final void release() {
        delegate.release();
    }
}
