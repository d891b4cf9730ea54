// Stand-in for the Bazaar in-app billing service, which is not served here: it answers unpaid.
// Only a test's own call to setPaid(true) makes a purchase go through.
package billing;

import java.util.UUID;

public final class BazaarBillingService {
    private static boolean paid = false;

    private BazaarBillingService() {
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        BazaarBillingService.paid = paid;
    }

    /** A new purchase token, used once, or null when the purchase is not paid. */
    public static String buy(String sku, String developerPayload) {
        return paid ? UUID.randomUUID().toString() : null;
    }
}
