// Stand-in for vivo's com.vivo.push.IPushActionListener: the answer to a push switch request.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
