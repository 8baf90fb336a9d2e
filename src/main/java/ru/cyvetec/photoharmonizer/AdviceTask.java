/*
 * Runs a background comparison that decides which of two style images is closer, pixel by pixel,
 * to a face image, then marks the winner in the activity's UI. The caller sets face_bitmap, style1
 * and style2 before executing the task. onPreExecute shows the progress bar. doInBackground scales
 * all three bitmaps to one size and counts votes into summStyle1 and summStyle2, fields that the
 * UI step reads afterwards. onPostExecute hides the progress bar and either shows an error toast
 * or reveals one of two checkmark buttons.
 */
package ru.cyvetec.photoharmonizer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

//######################### asynctask class #######################################
class AdviceTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Activity whose views (progress bar, checkmark buttons) are looked up on the UI thread before
     * and after the comparison.
     */
    AppCompatActivity context = null;
    Bitmap style2 = null;
    Bitmap style1 = null;
    /**
     * Must be set, together with style1 and style2, before execute(); doInBackground reads its
     * size and scales all three bitmaps.
     */
    Bitmap face_bitmap = null;
    /**
     * Vote counts for pixels closer to style1 or to style2. They start at zero and are never
     * reset, so each task instance produces one result.
     */
    double summStyle1 = 0.0;
    double summStyle2 = 0.0;
    static final String TAG = "FaceProfile";

    //----------------------------------------
    AdviceTask(AppCompatActivity cnt) {

        context = cnt;
    }

    //----------------------------------------
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //служебное сообщение - показать юзеру что выполняется расчет
        ProgressBar mProgress = (ProgressBar) context.findViewById(R.id.progress);
        mProgress.setVisibility(View.VISIBLE);
    }

    //----------------------------------------
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    //----------------------------------------
    @Override
    protected Boolean doInBackground(Void... params) {

        // выполняем сравнение
        Boolean result = false;

        try {


            Bitmap resizedFaceBitmap;
            Bitmap resizedStyle1Bitmap;
            Bitmap resizedStyle2Bitmap;

            //---изменить размеры bitmap-ов---

            // какой размер поставить? если высота больше ширины
            int h = face_bitmap.getHeight();
            int w = face_bitmap.getWidth();
            // Orientation picks the target size. With preferredWidth W and preferredHeight H, a
            // portrait face (h > w) scales to width H by height W, and a landscape or square face
            // scales to W by H. The style bitmaps always get the same size as the face, so pixel
            // (x, y) exists in all three.
            if (h > w) {

                resizedFaceBitmap = Bitmap.createScaledBitmap(face_bitmap, Utils.preferredHeight, Utils.preferredWidth, false);
                resizedStyle1Bitmap = Bitmap.createScaledBitmap(style1, Utils.preferredHeight, Utils.preferredWidth, false);
                resizedStyle2Bitmap = Bitmap.createScaledBitmap(style2, Utils.preferredHeight, Utils.preferredWidth, false);
            }

            // если ширина больше высоты
            else if (h < w) {

                resizedFaceBitmap = Bitmap.createScaledBitmap(face_bitmap, Utils.preferredWidth, Utils.preferredHeight, false);
                resizedStyle1Bitmap = Bitmap.createScaledBitmap(style1, Utils.preferredWidth, Utils.preferredHeight, false);
                resizedStyle2Bitmap = Bitmap.createScaledBitmap(style2, Utils.preferredWidth, Utils.preferredHeight, false);
            }//ecли ширина равна высоте
            else {

                resizedFaceBitmap = Bitmap.createScaledBitmap(face_bitmap, Utils.preferredWidth, Utils.preferredHeight, false);
                resizedStyle1Bitmap = Bitmap.createScaledBitmap(style1, Utils.preferredWidth, Utils.preferredHeight, false);
                resizedStyle2Bitmap = Bitmap.createScaledBitmap(style2, Utils.preferredWidth, Utils.preferredHeight, false);
            }

            if (style1 == null || style2 == null || resizedFaceBitmap == null) result = false;

            else {

                //число пикселей, цвет которых ближе к md01(md02)
                int hResized = resizedFaceBitmap.getHeight();
                int wResized = resizedFaceBitmap.getWidth();
                // Visits every pixel of the scaled face and compares it with the pixel at the same
                // position in each scaled style image.
                for(int x = 0; x < wResized; x++)
                {
                    for(int y = 0; y < hResized; y++)
                    {
                        int color = resizedFaceBitmap.getPixel(x, y);

                        // расстояние до md01(md02) цвета
                        double dst1 = Utils.colorDifference(color, resizedStyle1Bitmap.getPixel(x, y));
                        // The pixel counts for the style with the smaller distance, and equal
                        // distances count for neither. For example, dst1 = 12.0 and dst2 = 30.5
                        // adds one to summStyle1.
                        double dst2 = Utils.colorDifference(color, resizedStyle2Bitmap.getPixel(x, y));

                        // пиксель засчитывается стилю с меньшим расстоянием
                        if (dst1 < dst2) {
                            ++summStyle1;
                        } else if (dst2 < dst1) {
                            ++summStyle2;
                        }
                    }
                }
                result = true;
            }

        } catch (OutOfMemoryError ex) {

            // Scaling three bitmaps can exhaust memory. The error becomes a false result, which
            // onPostExecute reports with the compare_error toast.
            result = false;
        }

        return result;
    }

    //----------------------------------------
    protected void onProgressUpdate(Integer... progress) {}

    //----------------------------------------
    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        //останавливаем показ юзеру что идет расчет
        ProgressBar mProgress = (ProgressBar) context.findViewById(R.id.progress);
        mProgress.setVisibility(View.INVISIBLE);

        // result is false when scaling ran out of memory or a bitmap was null after scaling.
        if (!result) {

            Toast.makeText(context, R.string.compare_error, Toast.LENGTH_LONG).show();

        } else {

            // A tie, including 0 to 0, falls to the else branch and marks style2. Only the winning
            // checkmark is made visible; the other one keeps whatever visibility it had.
            if (summStyle1 > summStyle2) {

                //больше совпадений в md01
                AppCompatButton bt_checkmark1 = (AppCompatButton) context.findViewById(R.id.bt_checkmark1);
                bt_checkmark1.setVisibility(View.VISIBLE);
                bt_checkmark1.invalidate();

            } else {

                //больше совпадений в md02
                AppCompatButton bt_checkmark2 = (AppCompatButton) context.findViewById(R.id.bt_checkmark2);
                bt_checkmark2.setVisibility(View.VISIBLE);
                bt_checkmark2.invalidate();
            }

        }
    }
}
