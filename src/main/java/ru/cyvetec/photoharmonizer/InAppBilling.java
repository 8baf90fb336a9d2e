/*
 * Drives one in-app purchase of a single product through IabHelper. Creating the object starts
 * billing setup, and a successful setup immediately launches the purchase flow. On a successful
 * purchase, the listener stores an unlock value in the "style_assist" preferences, starts
 * consuming the purchase so it can be bought again, and shows a thanks dialog. Failures other than
 * the single ignored response code show an error dialog instead. Either way, finish() then
 * disposes the helper and clears mHelper, which both listeners check before doing more.
 */
package ru.cyvetec.photoharmonizer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import ru.cyvetec.photoharmonizer.util.IabHelper;
import ru.cyvetec.photoharmonizer.util.IabResult;
import ru.cyvetec.photoharmonizer.util.Purchase;

public class InAppBilling {

//##################### billing #########################
    private static final String TAG = "Buy in market";

    private static final String onePictureDetection = "ru.cyvetec.styleassist.one_picture";
    private static final String setPictureDetection = "ru.cyvetec.styleassist.picture_set_10";
    private static final String setPictureDetection100 = "ru.cyvetec.styleassist.picture_set_100";

//какие категории товаров поддерживаются (для теста)
    private static final String[] CATALOG_DEBUG = new String[] {
            "android.test.purchased",
            "android.test.canceled",
            "android.test.refunded",
            "android.test.item_unavailable" };

    //режим отладки (или на реальном устройстве)
    Boolean mDebug = false;

    protected String mGooglePubkey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";    // Enter the google pubkey

//--------------------------------------------
    // (arbitrary) request code for the purchase flow
    // произвольный код запроса для потока данных
    private static final int RC_REQUEST = 7111;

    // The helper object
    public IabHelper mHelper = null;

    //--------------------------------------------
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Runs when the purchase flow ends, and returns at once if finish() has already cleared
        // mHelper.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null) {
                return;
            }

            if (result.isSuccess()) {

                //открываем доступ к дополнительным возможностям
                SharedPreferences mSettings = activity.getSharedPreferences("style_assist", Context.MODE_PRIVATE);
                // Records the purchase as Utils.USER_SET_IMAGES under the "billing_compare" key in
                // the private "style_assist" preferences.
                SharedPreferences.Editor editor = mSettings.edit();

                // get billing result - Photos sets
                editor.putInt("billing_compare", Utils.USER_SET_IMAGES);
                editor.apply();
                editor.commit();

                // Stays empty if the string lookup throws; openDialog then shows the dialog with
                // only icon and title.
                String thanks_msg = "";
                try {
                    thanks_msg = activity.getString(R.string.in_app__thanks_dialog_msg);
                } catch (Exception e) {

                }

                // Consumption runs asynchronously and reports to mConsumeFinishedListener. If
                // another async operation is already running, the exception is swallowed and this
                // purchase is not consumed.
                try {
                    //потребляем покупку, чтобы её можно было купить снова
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {

                }

                openDialog(android.R.drawable.ic_dialog_info, R.string.in_app__thanks_dialog_title, thanks_msg);

            } else {

                //покупка не удалась

                //пользователь нажал отмена
                if (result.getResponse() == -1005) {

                    //ничего не делать! просто закрыть диалог

                } else {

                    //выводим сообщение об ошибке
                    openDialog(android.R.drawable.ic_dialog_alert, R.string.in_app__google_android_market_error,
                            result.getMessage());
                }
            }

            // закрываем компонент покупки
            finish();
        }
    };

    //---------------------------------------------
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        // Only writes log lines, and only when mDebug is on. Because finish() runs right after
        // consumeAsync starts, mHelper may already be null here, and then only the first log line
        // is written.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (mDebug) Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            if (result.isSuccess()) {

                // успешное потребление
                if (mDebug) Log.d(TAG, "Consumption successful. Provisioning.");

            }

            if (mDebug) Log.d(TAG, "End consumption flow.");
        }
    };

    //-----------------------------------------------
    //которое активити купило - то и является нашим владельцем
    Activity activity;

    /**
     * act is the activity the purchase flow is launched from, and the context used for preferences
     * and dialogs.
     */
    public InAppBilling(Activity act) {

        activity = act;

        mHelper = new IabHelper(act, mGooglePubkey);

        // Setup finishes asynchronously. On failure, a not-supported dialog is shown and no
        // purchase starts.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // биллинг не поддерживается - сообщаем пользователю
                    openDialog(android.R.drawable.ic_dialog_alert, R.string.in_app__google_android_market_not_supported_title,
                            activity.getString(R.string.in_app__google_android_market_not_supported));
                    return;
                }

                buyLevel();

                // проверьте, завершен ли помощник. Это может произойти, если установлен слушатель асинхронно
                if (mHelper == null) return;
            }
        });
    }

    //-------------------------------------------------------------------------
    // Поддержка покупок
    void buyLevel() {

        // In debug mode, buys the first test product with request code 0; otherwise buys the
        // 100-picture product with RC_REQUEST. A flow that is already in progress produces the
        // not-supported dialog with the exception message.
        if (mDebug) {

            try {

                mHelper.launchPurchaseFlow(activity, CATALOG_DEBUG[0], 0, mPurchaseFinishedListener);

            } catch (IabHelper.IabAsyncInProgressException e) {

                openDialog(android.R.drawable.ic_dialog_alert, R.string.in_app__google_android_market_not_supported_title,
                        e.getMessage());
            }

        } else {

            try {

                mHelper.launchPurchaseFlow(activity, setPictureDetection100, RC_REQUEST,
                        mPurchaseFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                openDialog(android.R.drawable.ic_dialog_alert, R.string.in_app__google_android_market_not_supported_title,
                        e.getMessage());
            }
        }
    }

    //---------------------------------------------
    // покажем ошибку в диалоге
    void openDialog(int icon, int title, String message) {

        // message must be non-null; an empty message leaves the dialog with only icon and title.
        // The single neutral button dismisses the dialog, and because it is cancelable, back also
        // closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setIcon(icon);
        dialog.setTitle(title);

        if (!(message.isEmpty())) dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setNeutralButton(R.string.in_app__button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Calling it again finds mHelper null and only assigns null once more.
     */
    public void finish() {

        if (mHelper != null) {

            mHelper.disposeWhenFinished();
        }
        mHelper = null;
    }
}
