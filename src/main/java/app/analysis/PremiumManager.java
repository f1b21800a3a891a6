package app.analysis;

import net.wingchan.sadailylotto.MyApp;

/**
 * Answers from the stored purchase record. Billing can't be had here, so nothing in the app
 * stores one and the user is not premium.
 */
public final class PremiumManager {
    public static final String PURCHASE_KEY = "premiumPurchase";
    public static final PremiumManager instance = new PremiumManager();

    public static PremiumManager getInstance() {
        return instance;
    }

    public boolean isPremium() {
        return MyApp.instance.prefs.getString(PURCHASE_KEY, null) != null;
    }
}
