// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

/**
 * A loaded effect. Its scripts are not run: method calls are accepted and evaluations report an
 * empty result.
 */
public final class Effect {
    public void callJsMethod(String method, String params) {
    }

    public void evalJs(String code, EvalJsResultListener listener) {
        if (listener != null) {
            listener.onResult("");
        }
    }
}
