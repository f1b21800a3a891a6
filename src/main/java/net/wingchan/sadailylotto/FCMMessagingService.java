package net.wingchan.sadailylotto;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.analysis.RegisterDeviceTask;

/** Registers the device with the results server whenever messaging hands it a new token. */
public class FCMMessagingService extends FirebaseMessagingService {
    public String token;

    @Override
    public void onNewToken(String token) {
        this.token = token;
        new RegisterDeviceTask(this).run();
    }
}
