// Stand-in for the client of the store's billing service, which can't be had here. Setup succeeds;
// a purchase flow ends unpaid, unless a test's own call to answerNextPurchasePaid() made the next
// one succeed. Consuming a purchase succeeds.
package ru.cyvetec.photoharmonizer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    private static boolean nextPurchasePaid = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** For tests only: the next purchase flow ends paid. */
    public static void answerNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        if (paid)
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), new Purchase(sku));
        else
            listener.onIabPurchaseFinished(new IabResult(IabResult.NOT_PAID, "The purchase was not paid."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku."));
    }

    public void disposeWhenFinished() {
    }
}
