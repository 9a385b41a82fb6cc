// Stand-in for Cafe Bazaar's in-app billing, a billing service that is not rebuilt here: it takes no
// money and answers every purchase unpaid. Only a test's own call to answerPaidForTest makes it answer
// paid; nothing in the app, no key and no setting, does.
package ir.cafebazaar.billing;

import android.content.Context;
import android.content.pm.PackageManager;

public class BazaarBilling {

    public interface OnPurchaseFinished {
        void onPurchaseFinished(boolean paid, String sku, String purchaseToken);
    }

    private static boolean paidForTest = false;
    private final Context context;

    public BazaarBilling(Context context) {
        this.context = context;
    }

    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    // the store's user is taken as signed in when the store is on the device
    public boolean isUserSignedIn() {
        try {
            context.getPackageManager().getPackageInfo("com.farsitel.bazaar", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void purchase(String sku, OnPurchaseFinished listener) {
        listener.onPurchaseFinished(paidForTest, sku, paidForTest ? "test-" + sku + "-" + System.currentTimeMillis() : "");
    }
}
