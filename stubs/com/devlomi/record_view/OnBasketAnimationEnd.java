// Stand-in for record-view's OnBasketAnimationEnd (not served).
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
