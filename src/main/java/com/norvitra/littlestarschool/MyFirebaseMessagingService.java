package com.norvitra.littlestarschool;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.norvitra.littlestarschool.utilities.Constants;
import com.norvitra.littlestarschool.utilities.SPHandler;

/**
 * Keeps the push token where LoginActivity reads it, to send it to the server after login.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // SPHandler is given this service's context before the write, since no activity may have
        // set one when the token arrives.
        SPHandler.setApplicationContext(this);
        SPHandler.setSP(Constants.FIREBASE_REG_TOKEN, token);
    }
}
