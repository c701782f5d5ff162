package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk): the activity results of the
 * Facebook requests go to the handler registered for their request code.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** What a dialog registers for its request code. */
    interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    void registerHandler(int requestCode, Handler handler);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, Handler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Handler handler = handlers.get(requestCode);
                    if (handler == null) return false;
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerHandler(int requestCode, Handler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
