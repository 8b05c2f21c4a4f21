// Stand-in for React Native's ActivityEventListener: gets the host activity's results.
package com.facebook.react.bridge;

import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
