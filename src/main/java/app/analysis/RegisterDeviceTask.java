/*
 * Builds a device registration URL from the server URL, the messaging service's token and the
 * app's language and user id. It then runs RegisterRequestTask with that URL on a new thread, so
 * the request stays off the caller's thread.
 */
package app.analysis;

import net.wingchan.sadailylotto.FCMMessagingService;
import net.wingchan.sadailylotto.MyApp;

public final class RegisterDeviceTask implements Runnable {
    public final FCMMessagingService service;

    @Override
    public final void run() {
        FCMMessagingService messagingService = this.service;
        String registerUrl = ((MyApp) messagingService.getApplication()).getServerUrl() + "/android/sadaily/admin/regAndroid.php?regid=" + messagingService.token + "&lang=" + ((MyApp) messagingService.getApplication())
                .getLanguage() + "&user=" + ((MyApp) messagingService.getApplication()).getUserId();

        new Thread(new RegisterRequestTask(messagingService, registerUrl)).start();
    }

    public RegisterDeviceTask(FCMMessagingService messagingService) {
        this.service = messagingService;
    }
}
