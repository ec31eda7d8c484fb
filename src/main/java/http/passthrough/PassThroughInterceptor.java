package http.passthrough;

import A4.g_2;

import u4.D_2;
import u4.w_2;

/**
 * Interceptor that copies the chain with the exchange obtained from the
 * chain's call and proceeds with the chain's request.
 */
public final class PassThroughInterceptor implements w_2 {
    /**
     * Holds no state; the private constructor keeps INSTANCE the only instance.
     */
    public static final PassThroughInterceptor INSTANCE = new PassThroughInterceptor();

    private PassThroughInterceptor() {
    }

    @Override
    public D_2 a(w_2.a_2 chain) {
        // This cast means any other chain implementation throws ClassCastException.
        g_2 realInterceptorChain = (g_2) chain;
        return g_2.d(realInterceptorChain, 0, realInterceptorChain.e().w(realInterceptorChain), null, 0, 0, 0, 61, null).b(realInterceptorChain.i());
    }
}
