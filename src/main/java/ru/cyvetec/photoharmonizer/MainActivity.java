/*
 * Drives a single-screen Android app that takes a face photo from the gallery, crops it to the
 * first detected face, hands it to a ColorPicker view and turns the picker's faceStat figures into
 * a numbered colour-type description and a grid of swatches in the navigation drawer. Two further
 * gallery picks fill the style1 and style2 buttons, and onAdviceClick passes both of them, with
 * the face, to an AdviceTask. The face and style bitmaps persist as Base64 JPEG strings in the
 * "style_assist" preferences, so onCreate restores them and reruns initProfile once the picker has
 * been laid out. Every gallery pick passes the same free-load gate: a "billing_compare" counter is
 * checked before the pick and lowered after each successful result, and an exhausted counter opens
 * billingDialog instead. The start, text, work and compare panels are shown or hidden by the menu
 * handlers.
 */
package ru.cyvetec.photoharmonizer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;

    public static final int REQUEST_DRESS_1 = 6001;
    public static final int REQUEST_DRESS_2 = 6002;

    /**
     * Request codes for the permission request and the gallery pick of the two style images.
     * onRequestPermissionsResult reuses the same code to open the gallery, so onActivityResult
     * routes the result to loadDress1 or loadDress2 either way.
     */
    public static final int REQUEST_DRESS_1_IMAGE = 6011;
    public static final int REQUEST_DRESS_2_IMAGE = 6012;

    /**
     * Created, and its load requested, once in onCreate; ShowInterstitial shows it only after that
     * load has completed.
     */
    InterstitialAd mInterstitialAd = null;

    /**
     * Shows the interstitial only while the activity is not finishing and the ad has finished
     * loading. Otherwise it does nothing, with no retry and no new load request.
     */
    public void ShowInterstitial()
    {
        if(!isFinishing()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
    /**
     * Builds the screen, wires the drawer menu and the buttons, restores the persisted bitmaps and
     * picks the first panel: the text panel when a face is stored, the start panel otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Prepare the Interstitial Ad Before Loading
        mInterstitialAd = new InterstitialAd(this.getBaseContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // onAdClosed is empty, so no new interstitial is requested after one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
        });
        // Interstitial Ad Request
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest2);


        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Without a face bitmap every item only shows a hint, and the drawer stays
                        // open because closeDrawers is reached only in the else branch.
                        if(scaled == null)
                        {
                            Toast.makeText(getBaseContext(), getString(R.string.load_image), Toast.LENGTH_LONG).show();
                        }
                        else {
                            int id = menuItem.getItemId();

                            // action_load only reveals the start panel and the drawer button and
                            // leaves the other panels as they are.
                            if (id == R.id.action_load) {
                                LinearLayout text = (LinearLayout) findViewById(R.id.start_layout);
                                text.setVisibility(View.VISIBLE);

                                if (scaled != null) {
                                    ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
                                    nav.setVisibility(View.VISIBLE);
                                }
                            } else if (id == R.id.action_description) {
                                LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
                                compare.setVisibility(View.GONE);
                                LinearLayout text = (LinearLayout) findViewById(R.id.start_layout);
                                text.setVisibility(View.GONE);
                                text = (LinearLayout) findViewById(R.id.text_layout);
                                text.setVisibility(View.VISIBLE);
                            } else if (id == R.id.action_compare) {
                                LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
                                compare.setVisibility(View.VISIBLE);
                                LinearLayout text = (LinearLayout) findViewById(R.id.start_layout);
                                text.setVisibility(View.GONE);
                            }

                            menuItem.setChecked(false);

                            // Closing drawer on item click
                            mDrawerLayout.closeDrawers();
                        }
                        // Returning false, together with setChecked(false), leaves no menu item
                        // marked as selected.
                        return false;
                    }
                });

        colorPickerView = (ColorPicker) findViewById(R.id.colorPicker);
        AppCompatButton bt_load = (AppCompatButton) findViewById(R.id.bt_load2);
        bt_load.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLoadClick2(v);
            }
        });

        AppCompatButton bt_style1 = (AppCompatButton) findViewById(R.id.style1);
        bt_style1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onStyle1Click(v);
            }
        });

        AppCompatButton bt_style2 = (AppCompatButton) findViewById(R.id.style2);
        bt_style2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onStyle2Click(v);
            }
        });

        // The restores have to come before the panel choice below, because scaled decides which
        // panel shows. loadProfileDress1 and loadProfileDress2 also repaint the style buttons as a
        // side effect.
        Bitmap profile_face = loadProfile();
        scaled = profile_face;
        style1 = loadProfileDress1();
        style2 = loadProfileDress2();

        if (profile_face != null) {
            LinearLayout text = (LinearLayout) findViewById(R.id.text_layout);
            text.setVisibility(View.VISIBLE);

            LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
            work.setVisibility(View.INVISIBLE);

            LinearLayout start = (LinearLayout) findViewById(R.id.start_layout);
            start.setVisibility(View.GONE);

            ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
            nav.setVisibility(View.VISIBLE);

            // The profile can only be analysed once the picker view has been laid out
            colorPickerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself on the first pre-draw, so initProfile
                            // runs once rather than on every frame. The isAlive check is there
                            // because removal is only allowed on a live observer.
                            if (colorPickerView.getViewTreeObserver().isAlive())
                                colorPickerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            initProfile();
                            return true;
                        }
                    });
            // Ads initialisation and the profile banner request happen here only when a saved face
            // exists. Otherwise they wait until a face is loaded in onActivityResult.
            MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            AdView mAdView = (AdView) findViewById(R.id.adViewProfile);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            // With no face the start panel is shown and the drawer button is hidden, since every
            // drawer item needs a face.
            LinearLayout text = (LinearLayout) findViewById(R.id.start_layout);
            text.setVisibility(View.VISIBLE);

            text = (LinearLayout) findViewById(R.id.text_layout);
            text.setVisibility(View.GONE);

            LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
            compare.setVisibility(View.GONE);

            LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
            work.setVisibility(View.INVISIBLE);

            ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
            nav.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Shows only the start panel and keeps the drawer button hidden until a face exists. Unlike
     * the other handlers it sets work_layout to GONE rather than INVISIBLE, so that panel no
     * longer takes layout space.
     */
    public void OnMenuLoadClick(View v) {
        LinearLayout text = (LinearLayout) findViewById(R.id.start_layout);
        text.setVisibility(View.VISIBLE);

        text = (LinearLayout) findViewById(R.id.text_layout);
        text.setVisibility(View.GONE);

        LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
        work.setVisibility(View.GONE);

        LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
        compare.setVisibility(View.GONE);

        if (scaled != null) {
            ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
            nav.setVisibility(View.VISIBLE);
        }

        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows the description panel. work_layout becomes INVISIBLE, which still reserves its layout
     * space.
     */
    public void OnMenuTextClick(View v) {
        LinearLayout text = (LinearLayout) findViewById(R.id.text_layout);
        text.setVisibility(View.VISIBLE);

        text = (LinearLayout) findViewById(R.id.start_layout);
        text.setVisibility(View.GONE);

        LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
        work.setVisibility(View.INVISIBLE);

        LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
        compare.setVisibility(View.GONE);

        ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
        nav.setVisibility(View.VISIBLE);

        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows the work panel, hides the text, start and compare panels and keeps the drawer button
     * visible.
     */
    public void OnMenuWheelClick(View v) {
        LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
        work.setVisibility(View.VISIBLE);

        LinearLayout text = (LinearLayout) findViewById(R.id.text_layout);
        text.setVisibility(View.GONE);

        LinearLayout start_layout = (LinearLayout) findViewById(R.id.start_layout);
        start_layout.setVisibility(View.GONE);

        LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
        compare.setVisibility(View.GONE);

        ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
        nav.setVisibility(View.VISIBLE);

        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows the compare panel, hides the others and keeps the drawer button visible.
     */
    public void OnMenuCompareClick(View v) {
        LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
        compare.setVisibility(View.VISIBLE);

        LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
        work.setVisibility(View.INVISIBLE);

        LinearLayout text = (LinearLayout) findViewById(R.id.text_layout);
        text.setVisibility(View.GONE);

        LinearLayout start_layout = (LinearLayout) findViewById(R.id.start_layout);
        start_layout.setVisibility(View.GONE);

        ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
        nav.setVisibility(View.VISIBLE);

        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The toolbar load action goes through the same free-load gate as the on-screen load button.
     * onLoadClick2 never reads its View argument, so passing null works.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_load) {
            onLoadClick2(null);
        }

        return super.onOptionsItemSelected(item);
    }

    public void onShareClick(View v) {
    }

    /**
     * Request code shared by the permission request and the gallery pick for the face photo, so
     * onRequestPermissionsResult can reopen the gallery under it.
     */
    public final int RESULT_LOAD_IMAGE = 1000;

    /**
     * Gate for picking a face photo. With no free loads left it offers billingDialog; otherwise it
     * asks for storage permission if that is missing, or opens the gallery directly. The counter
     * is only read here, and onActivityResult lowers it after a successful pick.
     */
    public void onLoadClick2(View v) {

        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        int billing_image_load = mSettings.getInt("billing_compare",
                                                  Utils.DEFAULT_FREE_IMAGES);
        // Zero or below blocks the pick. Starting from Utils.DEFAULT_FREE_IMAGES, that many
        // successful loads bring the counter to 0.
        if (billing_image_load <= 0) {
            billingDialog(R.drawable.ic_checkout,
                          R.string.in_app__google_free_limit_exceeded,
                          R.string.in_app__google_free_limit_msg);
        }
        else {
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both read and write permission are requested, but the result callback checks
                    // only the first grant, which is the read permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_LOAD_IMAGE);
                } else {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Treats the three pick request codes alike. On a grant it opens the gallery under the
     * original request code, so the result reaches the same onActivityResult case as a direct pick
     * would.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_DRESS_1_IMAGE ||
            requestCode == RESULT_LOAD_IMAGE ||
            requestCode == REQUEST_DRESS_2_IMAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, open the gallery for the same request
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, requestCode);
            } else {
                // permission denied
                Toast.makeText(getBaseContext(), getString(R.string.load_image_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The current face bitmap, already downscaled and possibly face-cropped. null means no face,
     * which blocks the drawer items and advice and makes initProfile do nothing.
     */
    Bitmap scaled = null;

    /**
     * Hosts the drawer contents that initProfile and onDrawerClick fill: the palette grid and the
     * mask image.
     */
    NavigationView navigationView;


    /**
     * Maps indices 0 to 3 to the four schemes, in the same order as rules; any other index falls
     * back to TRIADE, and a null id throws when it is unboxed.
     */
    public ColorSchemeFabric.Scheme getScheme(Integer id)
    {
        if (id == 0)
            return ColorSchemeFabric.Scheme.TRIADE;

        if (id ==  1)
            return ColorSchemeFabric.Scheme.TETRADIC;

        if (id ==  2)
            return ColorSchemeFabric.Scheme.SPLIT_COMPLEMENTARY;

        if (id ==  3)
            return ColorSchemeFabric.Scheme.DOUBLE_COMPLEMENTARY;

        return ColorSchemeFabric.Scheme.TRIADE;
    }

    ColorPicker colorPickerView;
    ColorScheme scheme = null;
    Integer baseColor = 0xfff4f2e8;
    GradientDrawable mHueGradient = null;

    /**
     * Label resources, in the same index order that getScheme uses.
     */
    Integer rules[] = new Integer[]{
            R.string.scheme_triade,
            R.string.scheme_tetradic,
            R.string.scheme_split_complementary,
            R.string.scheme_double_complementary
    };

    ProgressDialog mDialog = null;
    ColorPickerDialog colorPickerDialog = null;

    /**
     * One list of brightness (HSV value) levels, built by formatParameters for one contrast
     * variant.
     */
    class Palette
    {
        Vector<Float> colors_val = new Vector<Float>();
    }

    /**
     * Both fields are filled by addDescriptionLine and reset at the start of each formatParameters
     * call, so the numbering restarts at 1.
     */
    String descriptionColortype = "";
    int countLinesDescription = 0;

    /**
     * Classifies colorPickerView.faceStat in five steps (cold share, lightness, value contrast,
     * saturation contrast, saturation) and then appends a closing colour-wheel line. Each branch
     * adds exactly one line, so the result always has six numbered entries. It reads the picker's
     * statistics, so it runs after the picker has been given the bitmap, as initProfile does.
     */
    String formatParameters()
    {
        countLinesDescription = 0;
        descriptionColortype = "";

        float hsv[] = new float[]{0, 1, 1};
        Vector<Integer> colors_sort = new Vector<Integer>();
        Vector<Palette> palettes_val = new Vector<Palette>();
        Palette newPalette = null;

        float huePercent;
        // Cold samples as a percentage: for example, 3 cold and 97 warm give 3.0, which lands in
        // the normal colour type (at least 1, below 5). If both counts are zero the quotient is
        // NaN, which fails both tests and falls through to the warm line.
        huePercent = colorPickerView.faceStat.cold_count*100.0f/(colorPickerView.faceStat.warm_count+ colorPickerView.faceStat.cold_count);
        if (huePercent >= 5)
        {
            //1.
            addDescriptionLine(R.string.clear_cold_colortype);
        }
        else if (huePercent >= 1)
        {
            addDescriptionLine(R.string.normal_colortype);
        }
        else
            addDescriptionLine(R.string.clear_warm_colortype);


        // Average value as a percentage: 50 or less is dark, 60 or more is light, and anything
        // between is medium; for example, 0.55 gives 55, which is medium.
        if (colorPickerView.faceStat.varation_avg_value*100.0f <= 50)
        {
            //2.
            addDescriptionLine(R.string.most_dark);
        }
        else if (colorPickerView.faceStat.varation_avg_value*100.0f >= 60)
            addDescriptionLine(R.string.most_light);
        else
            addDescriptionLine(R.string.most_medium);

        // Value spread up to 12% is low contrast and builds three single-level palettes
        // (avg+delta, avg, avg-delta); for example, avg 0.5 and delta 0.1 give 10% and the levels
        // 0.6, 0.5 and 0.4. Up to 20% builds two two-level palettes, and anything above builds one
        // palette holding both extremes.
        if (colorPickerView.faceStat.varation_delta_value*100.0f <= 12)
        {
            //3.
            addDescriptionLine(R.string.low_value_contrast);

            newPalette = new Palette();
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value+ colorPickerView.faceStat.varation_delta_value);
            palettes_val.add(newPalette);

            newPalette = new Palette();
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value);
            palettes_val.add(newPalette);

            newPalette = new Palette();
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value- colorPickerView.faceStat.varation_delta_value);
            palettes_val.add(newPalette);
        }
        else if (colorPickerView.faceStat.varation_delta_value*100.0f <= 20)
        {
            //3.
            addDescriptionLine(R.string.medium_value_contrast);

            newPalette = new Palette();
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value);
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value+ colorPickerView.faceStat.varation_delta_value);
            palettes_val.add(newPalette);

            newPalette = new Palette();
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value);
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value- colorPickerView.faceStat.varation_delta_value);
            palettes_val.add(newPalette);

        }
        else
        {
            addDescriptionLine(R.string.high_value_contrast);

            newPalette = new Palette();
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value+ colorPickerView.faceStat.varation_delta_value);
            newPalette.colors_val.add(colorPickerView.faceStat.varation_avg_value- colorPickerView.faceStat.varation_delta_value);
            palettes_val.add(newPalette);
        }

        // Saturation spread, with cut points at 10% and 20%. The 10% point matches initProfile,
        // where a spread above 10% adds the extra saturation swatches.
        if (colorPickerView.faceStat.varation_delta_sat*100.0f <= 10)
        {
            //4.
            addDescriptionLine(R.string.safe_rule_low_color_contrast);
        }
        else if (colorPickerView.faceStat.varation_delta_sat*100.0f <= 20)
        {
            addDescriptionLine(R.string.safe_rule_medium_color_contrast);
        }
        else
        {
            addDescriptionLine(R.string.safe_rule_high_color_contrast);
        }


        // Average saturation: 10% or less is soft, 20% or more is bright, and anything between is
        // medium.
        if (colorPickerView.faceStat.varation_avg_sat*100.0f <= 10)
        {
            //5.
            addDescriptionLine( R.string.most_soft);
        }
        else if (colorPickerView.faceStat.varation_avg_sat*100.0f >= 20)
            addDescriptionLine( R.string.most_bright);
        else
            addDescriptionLine( R.string.most_medium_saturated);


        // The closing line is added unconditionally, as the sixth entry.
        addDescriptionLine(R.string.colour_wheel_description);


        return descriptionColortype;
    }

    /**
     * Numbers each line from 1 and follows it with a blank line; for example, the second call
     * appends "2. ", the text and two newlines.
     */
    private void addDescriptionLine(int resId)
    {
        countLinesDescription++;
        descriptionColortype = descriptionColortype+String.valueOf(countLinesDescription)+". "+getString(resId)+"\n\n";
    }



    /**
     * Converts the HSV triple to a colour and adds it to the grid as one swatch button. Zero width
     * and height with weight 1 on both specs let the grid share its space between swatches by
     * weight. It always returns 1.
     */
    int createButton(float hsv[], GridLayout palette)
    {
        Button bt = new Button(this);
        GridLayout.LayoutParams lParams_ = new GridLayout.LayoutParams(
                GridLayout.spec(0, 1f),
                GridLayout.spec(GridLayout.UNDEFINED,1f));
        lParams_.width = 0;
        lParams_.height = 0;

        bt.setLayoutParams(lParams_);
        bt.setBackgroundColor(Color.HSVToColor(hsv));
        palette.addView(bt);
        return 1;
    }

    /**
     * The chosen style images. Each is null until it is picked or restored, and onAdviceClick
     * requires both.
     */
    Bitmap style2 = null;
    Bitmap style1 = null;
    AdviceTask task_advice = null;
    /**
     * Created only when the buy button in billingDialog is pressed; once it exists,
     * onActivityResult forwards every result to its mHelper first.
     */
    InAppBilling billing = null;

    /**
     * Routes gallery results by request code. Style picks go through loadDress1 or loadDress2 and
     * are then persisted; face picks are downscaled, cropped to a detected face, analysed and
     * persisted. Only a result with RESULT_OK and a data URI that survives its case reaches the
     * free-load decrement at the end, because every failure path returns before it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImage;

        // Results are forwarded to the billing helper before the RESULT_OK check, so the helper
        // also receives cancelled results.
        if (billing != null && billing.mHelper != null) {
            billing.mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK)
        {
            // A missing URI returns before the counter decrement, so it uses up no free load.
            if (data == null || data.getData() == null)
                return;
            switch ( requestCode ) {
                case REQUEST_DRESS_1_IMAGE: {
                    // On failure the toast and early return also skip the decrement.
                    if(!loadDress1(data))
                    {
                        Toast.makeText(getBaseContext(), R.string.load_image_err, Toast.LENGTH_LONG).show();
                        return;
                    }
                    saveDress1();
                    break;
                }
                case REQUEST_DRESS_2_IMAGE:
                {
                    if(!loadDress2(data))
                    {
                        Toast.makeText(getBaseContext(), R.string.load_image_err, Toast.LENGTH_LONG).show();
                        return;
                    }
                    saveDress2();
                    break;
                }
                case RESULT_LOAD_IMAGE:
                {
                    try {
                        selectedImage = data.getData();

                        if (selectedImage == null)
                        {
                            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        LinearLayout work = (LinearLayout) findViewById(R.id.work_layout);
                        work.setVisibility(View.INVISIBLE);
                        ImageView view = (ImageView) findViewById(R.id.img);
                        Utils.createPreview(selectedImage, this);

                    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    // The target size is a quarter of the screen in each dimension unless the
                    // width reaches 4000 px, in which case it is a half; for example, a 1080x1920
                    // screen gives 270x480 for Utils.reduceResolution.
                    int ww = metrics.widthPixels;
                    int hh = metrics.heightPixels;
                    if (ww < 4000) {
                        ww /= 4;
                        hh /= 4;
                    } else {
                        ww /= 2;
                        hh /= 2;
                    }
                    scaled = Utils.reduceResolution(selectedImage, ww, hh, this);

                    // Crop the image to the first detected face, if any
                    FaceDetector faceDetector = new
                            FaceDetector.Builder(getApplicationContext()).setTrackingEnabled(false)
                            .build();
                    // If the detector is not operational, or finds no face, the whole downscaled
                    // image is kept as the profile.
                    if(faceDetector != null && faceDetector.isOperational()) {
                        Frame frame = new Frame.Builder().setBitmap(scaled).build();
                        SparseArray<Face> faces = faceDetector.detect(frame);
                        // The detector is built for each pick and released straight after its
                        // single detection.
                        faceDetector.release();
                        if (faces != null && faces.size() > 0) {
                            // Only the first face in the SparseArray is used. Its box can reach
                            // outside the bitmap, so it is clamped; for example, position (-10,
                            // 20) and size 100x120 on a 270x480 image give the rect (0, 20, 90,
                            // 140), which is a 90x120 crop.
                            Face thisFace = faces.valueAt(0);
                            float x1 = thisFace.getPosition().x;
                            float y1 = thisFace.getPosition().y;
                            float x2 = x1 + thisFace.getWidth();
                            float y2 = y1 + thisFace.getHeight();
                            int face_x1 = Math.max((int) x1, 0);
                            int face_y1 = Math.max((int) y1, 0);
                            int face_x2 = Math.min((int) x2, scaled.getWidth());
                            int face_y2 = Math.min((int) y2, scaled.getHeight());
                            Rect rect = new Rect(face_x1, face_y1, face_x2, face_y2);
                            // The crop is cut from an ARGB_8888 mutable copy, and the result
                            // replaces scaled.
                            Bitmap mutableBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
                            scaled = Bitmap.createBitmap(mutableBitmap, rect.left, rect.top, rect.width(), rect.height());
                            for (int i = 0; i < 2; i++) {
                                Toast.makeText(this, R.string.face_detector_ok, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            for (int i = 0; i < 2; i++) {
                                Toast.makeText(this, R.string.face_detector_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.face_detector_error, Toast.LENGTH_LONG).show();
                    }


                    // initProfile works on the cropped bitmap, and saveProfile stores that same
                    // bitmap, so the next onCreate restores the cropped face.
                    initProfile();
                    saveProfile();
                    LinearLayout text = (LinearLayout) findViewById(R.id.start_layout);
                    text.setVisibility(View.GONE);

                    LinearLayout compare = (LinearLayout) findViewById(R.id.compare_layout);
                    compare.setVisibility(View.GONE);

                        text = (LinearLayout) findViewById(R.id.text_layout);
                        text.setVisibility(View.VISIBLE);

                    work.setVisibility(View.INVISIBLE);

                    ImageButton nav = (ImageButton) findViewById(R.id.bt_nav);
                    nav.setVisibility(View.VISIBLE);
                    // Hides any checkmark left over from an earlier advice result.
                    clearChooseResult();

                    // The Ads initialisation and banner request also happen here, which covers the
                    // case where onCreate found no saved face.
                    MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
                    AdView mAdView = (AdView) findViewById(R.id.adViewProfile);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
                        return;
                    }catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.oom, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // Each loaded image uses up one free load
            SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            int billing_image_load = mSettings.getInt("billing_compare",
                    Utils.DEFAULT_FREE_IMAGES);
            editor.putInt("billing_compare", billing_image_load-1);

            editor.apply();
            editor.commit();
        }
    }


    /**
     * Gives scaled to the picker, writes the description text, and rebuilds the drawer swatch grid
     * and the slider positions from the picker's statistics. It does nothing while scaled is null.
     * It is called from onCreate's pre-draw listener and after each face load.
     */
    public void initProfile()
    {
        if (scaled != null) {
            colorPickerView.setBitmap(scaled);
            colorPickerView.invalidate();
            TextView text = (TextView) findViewById(R.id.statistic);
            String profile_params = formatParameters();
            text.setText(profile_params);

            text.invalidate();

            GridLayout palette_header = (GridLayout) navigationView.findViewById(R.id.palette);

            // Both grids are cleared first, so repeated calls do not stack swatches.
            palette_header.removeAllViews();
            final int colorCount = 12;

            int[] colors = new int[colorCount];
            float[] hsv = new float[3];
            hsv[1] = 1;
            hsv[2] = 1;

            // Twelve hue steps of 30 degrees each (360/12). For example, step i=4 starts at 120
            // before Utils.rybToHsv converts it.
            int dc = 360/colorCount;

            GridLayout palette_full = (GridLayout) findViewById(R.id.fullPalette);
            palette_full.removeAllViews();
            for (int i= 0; i < colorCount;i++)
            {
                // A fresh list for each hue. contains keeps each colour once per hue, so equal HSV
                // results collapse into one swatch. The first add always succeeds, so each hue
                // contributes at least one swatch.
                Vector<Integer> to_fill = new Vector<Integer>();
                hsv[0] = i*dc;
                hsv[0] = Utils.rybToHsv(hsv[0]);
                colors[i] = Color.HSVToColor(hsv);

                // The first swatch uses the picker's own average saturation and value, and the
                // second uses the faceStat averages.
                hsv[1] = colorPickerView.hsv_avg[1];hsv[2] = colorPickerView.hsv_avg[2];
                    Integer color = Color.HSVToColor(hsv);
                    if( !to_fill.contains(color) ) {
                        to_fill.add(color);
                    }

                    hsv[1] = colorPickerView.faceStat.varation_avg_sat;hsv[2] = colorPickerView.faceStat.varation_avg_value;
                    color = Color.HSVToColor(hsv);
                    if( !to_fill.contains(color) ) {
                        to_fill.add(color);
                    }

                // The higher- and lower-saturation swatches appear only when the saturation spread
                // is above 10%.
                if (colorPickerView.faceStat.varation_delta_sat*100.0f > 10)
                {
                    hsv[1] = colorPickerView.faceStat.varation_avg_sat+ colorPickerView.faceStat.varation_delta_sat;
                    hsv[2] = colorPickerView.faceStat.varation_avg_value;
                    color = Color.HSVToColor(hsv);
                    if( !to_fill.contains(color) ) {
                        to_fill.add(color);
                    }

                    hsv[1] = colorPickerView.faceStat.varation_avg_sat- colorPickerView.faceStat.varation_delta_sat;
                    hsv[2] = colorPickerView.faceStat.varation_avg_value;
                    color = Color.HSVToColor(hsv);
                    if( !to_fill.contains(color) ) {
                        to_fill.add(color);
                    }
                }

                {
                    // A lighter and a darker version, shifted by the value spread, are always
                    // tried. The darker one is skipped when its value is not above 0.
                    hsv[1] = colorPickerView.faceStat.varation_avg_sat;
                    hsv[2] = colorPickerView.faceStat.varation_avg_value + colorPickerView.faceStat.varation_delta_value;
                    color = Color.HSVToColor(hsv);
                    if (!to_fill.contains(color)) {
                        to_fill.add(color);
                    }

                    hsv[1] = colorPickerView.faceStat.varation_avg_sat;
                    hsv[2] = colorPickerView.faceStat.varation_avg_value - colorPickerView.faceStat.varation_delta_value;
                    color = Color.HSVToColor(hsv);
                    if (hsv[2] > 0)
                        if (!to_fill.contains(color)) {
                            to_fill.add(color);
                        }


                    color = Color.HSVToColor(hsv);
                    if (hsv[2] > 0)
                        if (!to_fill.contains(color)) {
                            to_fill.add(color);
                        }
                }
                // The swatches go into the drawer grid palette_header; palette_full is only
                // cleared and made visible.
                for (int r = 0; r < to_fill.size(); r++)
                {
                    Button bt = new Button(this);
                    GridLayout.LayoutParams lParams_ = new GridLayout.LayoutParams(
                            GridLayout.spec(0, 1f),
                            GridLayout.spec(GridLayout.UNDEFINED, 1f));
                    lParams_.width = 0;
                    lParams_.height = 0;
                    bt.setLayoutParams(lParams_);
                    bt.setBackgroundColor(to_fill.get(r));
                        palette_header.addView(bt);
                }
            }
            // The column count is the floor of the square root of the swatch count; for example,
            // 12 hues with 4 swatches each give 48 children and 6 columns. With at least one
            // swatch per hue there are never fewer than 12 children, so never fewer than 3
            // columns.
            palette_header.setColumnCount((int)Math.sqrt(palette_header.getChildCount()));
            palette_full.setVisibility(View.VISIBLE);


            SeekBar sat = (SeekBar) findViewById(R.id.seekBarSaturation);
            // The sliders show fractions multiplied by 10 and truncated; for example, a saturation
            // of 0.37 gives progress 3.
            sat.setProgress((int)(colorPickerView.faceStat.varation_avg_sat*10.0f));

            SeekBar sat_delta = (SeekBar) findViewById(R.id.seekBarDeltaSaturation);
            sat_delta.setProgress((int)(colorPickerView.faceStat.varation_delta_sat*10.0f));

            SeekBar val = (SeekBar) findViewById(R.id.seekBarValue);
            val.setProgress((int)(colorPickerView.faceStat.varation_avg_value*10.0f));

            SeekBar val_delta = (SeekBar) findViewById(R.id.seekBarDeltaVal);
            val_delta.setProgress((int)(colorPickerView.faceStat.varation_delta_value*10.0f));


            SeekBar hue = (SeekBar) findViewById(R.id.seekBarHue);

            // The same cold percentage as in formatParameters, truncated to an int; for example,
            // 3.8 gives progress 3.
            float huePercent = colorPickerView.faceStat.cold_count*100.0f/(colorPickerView.faceStat.warm_count + colorPickerView.faceStat.cold_count);
            hue.setProgress((int) (huePercent));
        }
    }

    /**
     * Puts the current face into the drawer mask, opens the drawer and shows the interstitial if
     * one has loaded. When scaled is null the mask image is simply cleared.
     */
    public void onDrawerClick(View v)
    {
        View header = navigationView.getHeaderView(0);
        ImageView mask = (ImageView) navigationView.findViewById(R.id.mask);
        mask.setImageBitmap(scaled);
        mask.invalidate();
        mDrawerLayout.openDrawer(GravityCompat.START);

        ShowInterstitial();
    }



    /**
     * Hides both checkmark buttons. It runs before each style pick, face load and advice run, so
     * no checkmark from an earlier result stays visible.
     */
    public void clearChooseResult()
    {
        AppCompatButton bt_checkmark1 = (AppCompatButton) findViewById(R.id.bt_checkmark1);
        bt_checkmark1.setVisibility(View.INVISIBLE);

        AppCompatButton bt_checkmark2 = (AppCompatButton) findViewById(R.id.bt_checkmark2);
        bt_checkmark2.setVisibility(View.INVISIBLE);
    }
    /**
     * Same free-load gate and permission path as onLoadClick2, but with REQUEST_DRESS_2_IMAGE, so
     * the picked image ends up in loadDress2.
     */
    public void onStyle2Click(View v) {
        clearChooseResult();

        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        int billing_image_load = mSettings.getInt("billing_compare",
                                                  Utils.DEFAULT_FREE_IMAGES);
        if (billing_image_load <= 0) {
            billingDialog(R.drawable.ic_checkout,
                          R.string.in_app__google_free_limit_exceeded,
                          R.string.in_app__google_free_limit_msg);
        }
        else {
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DRESS_2_IMAGE);
                } else {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, REQUEST_DRESS_2_IMAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as onStyle2Click, but with REQUEST_DRESS_1_IMAGE, so the picked image ends up in
     * loadDress1.
     */
    public void onStyle1Click(View v) {
        clearChooseResult();

        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        int billing_image_load = mSettings.getInt("billing_compare",
                                                  Utils.DEFAULT_FREE_IMAGES);
        if (billing_image_load <= 0) {
            billingDialog(R.drawable.ic_checkout,
                          R.string.in_app__google_free_limit_exceeded,
                          R.string.in_app__google_free_limit_msg);
        } else{
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_DRESS_1_IMAGE);
                } else {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, REQUEST_DRESS_1_IMAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the full screen width and height to Utils.reduceResolution (the face path uses a
     * quarter) and falls back to MediaStore.getBitmap when that returns null. The result goes into
     * style2 and onto the style2 button. Any Throwable, OutOfMemoryError included, makes it return
     * false. onActivityResult has already checked that the URI is non-null.
     */
    public boolean loadDress2(Intent data)
    {
        try {
            Uri selectedImage = data.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver cr = this.getContentResolver();

            if(cr == null)
                return false;

            Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);

            if(cursor == null) {
                String document_id = data.getData().getPath();
            }

            if(cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = columnIndex >= 0 && cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
            }

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int ww = metrics.widthPixels;
            int hh = metrics.heightPixels;
            Bitmap bitmap = Utils.reduceResolution(selectedImage, ww, hh, this);
            if (bitmap == null)
            {
                // This fallback decodes the image through MediaStore at its stored size; a null
                // here counts as failure.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                if (bitmap == null)
                    return false;
            }
            style2 = bitmap;

            Button bt_style2 = (Button) findViewById(R.id.style2);
            Drawable d2 = new BitmapDrawable(style2);
            bt_style2.setBackgroundDrawable(d2);

        } catch (OutOfMemoryError e) {
                // Handle low memory situation.
                return false;
            } catch(final Throwable ignore) {
                return false;
            }

            return true;
    }

    /**
     * Works like loadDress2 but fills style1 and its button, and checks the URI for null itself.
     */
    public boolean loadDress1(Intent data)
    {
        try {
            Uri selectedImage = data.getData();

            if(selectedImage == null)
                return false;

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver cr = this.getContentResolver();

            if(cr == null)
                return false;

            Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);

            if(cursor == null) {
                String document_id = data.getData().getPath();
            }

            if(cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = columnIndex >= 0 && cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
            }

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int ww = metrics.widthPixels;
            int hh = metrics.heightPixels;

            Bitmap myBitmap = Utils.reduceResolution(selectedImage, ww, hh, this);
            if (myBitmap == null) {
                myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                if (myBitmap == null)
                    return false;
            }
            style1 = myBitmap;

            Button bt_style1 = (Button) findViewById(R.id.style1);
            Drawable d1 = new BitmapDrawable(style1);
            bt_style1.setBackgroundDrawable(d1);

        } catch (OutOfMemoryError e) {
            // Handle low memory situation.
            return false;
        } catch(final Throwable ignore) {
            return false;
        }

        return true;
    }

    /**
     * True only for bitmaps of equal size whose ARGB pixel arrays match exactly. Both images are
     * read fully into int arrays; for example, two 1080x1920 images need 2,073,600 ints each.
     */
    private static boolean compare(Bitmap b1,Bitmap b2){
        if(b1.getWidth()!=b2.getWidth()||b1.getHeight()!=b2.getHeight())
            return false;

        int[] pixels1 = new int[b1.getWidth()*b1.getHeight()];
        int[] pixels2 = new int[b2.getWidth()*b2.getHeight()];

        b1.getPixels(pixels1, 0, b1.getWidth(), 0, 0, b1.getWidth(), b1.getHeight());
        b2.getPixels(pixels2, 0, b2.getWidth(), 0, 0, b2.getWidth(), b2.getHeight());

        return Arrays.equals(pixels1, pixels2);
    }

    /**
     * Checks, in this order, that both styles exist, that they differ, and that a face exists. It
     * then hands all three bitmaps to a new AdviceTask and starts it.
     */
    public void onAdviceClick(View v)
    {
        if (style1 == null || style2 == null)
        {
            Toast.makeText(this, R.string.load_two_dress, Toast.LENGTH_LONG).show();
            return;
        }


        // The same object, or identical pixels, both count as a single style. The reference test
        // comes first and skips the pixel copy when both fields hold the same bitmap.
        if (style1 == style2 || compare(style1, style2))
        {
            Toast.makeText(this, R.string.load_two_dress, Toast.LENGTH_LONG).show();
            return;
        }
        if (scaled == null)
        {
            Toast.makeText(this, R.string.face_absent, Toast.LENGTH_LONG).show();
            return;
        }

        clearChooseResult();
        task_advice = new AdviceTask(this);
        task_advice.style1 = style1;
        task_advice.style2 = style2;
        task_advice.face_bitmap = scaled;

        task_advice.execute();
    }

    /**
     * Stores scaled as a Base64 JPEG string at quality 100 under face_bitmap_0, and loadProfile
     * reverses this. scaled has to be non-null when this is called.
     */
    private void saveProfile()
    {
        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            editor.putString("face_bitmap_0", encodedImage);
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Persists style1 the same way as saveProfile, under style1_bitmap_0, which loadProfileDress1
     * reads back.
     */
    private void saveDress1()
    {
        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            style1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            editor.putString("style1_bitmap_0", encodedImage);
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Persists style2 the same way as saveProfile, under style2_bitmap_0, which loadProfileDress2
     * reads back.
     */
    private void saveDress2()
    {
        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            style2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            editor.putString("style2_bitmap_0", encodedImage);
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Returns null when nothing is stored (the empty-string default). Otherwise it decodes the
     * Base64 text and then the JPEG bytes.
     */
    private Bitmap loadProfile()
    {
        Bitmap bitmap = null;
        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        String encodedImage = mSettings.getString("face_bitmap_0", "");
        if (!encodedImage.isEmpty()) {
            byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
            if (b != null)
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            else
            {
                Toast.makeText(this, R.string.face_damaged, Toast.LENGTH_LONG).show();
            }
        }
        return bitmap;
    }

    /**
     * Works like loadProfile for style1, and also paints the decoded image on the style1 button so
     * the restored choice is visible at start-up.
     */
    private Bitmap loadProfileDress1()
    {
        Bitmap bitmap = null;
        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        String encodedImage = mSettings.getString("style1_bitmap_0", "");
        if (!encodedImage.isEmpty()) {
            byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
            if (b != null)
            {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                Button bt_style1 = (Button) findViewById(R.id.style1);
                Drawable d1 = new BitmapDrawable(bitmap);
                bt_style1.setBackgroundDrawable(d1);
            }
            else
            {
                Toast.makeText(this, R.string.face_damaged, Toast.LENGTH_LONG).show();
            }
        }
        return bitmap;
    }

    /**
     * Works like loadProfile for style2, and also paints the decoded image on the style2 button so
     * the restored choice is visible at start-up.
     */
    private Bitmap loadProfileDress2()
    {
        Bitmap bitmap = null;
        SharedPreferences mSettings = getSharedPreferences("style_assist", Context.MODE_PRIVATE);
        String encodedImage = mSettings.getString("style2_bitmap_0", "");
        if (!encodedImage.isEmpty()) {
            byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
            if (b != null) {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                Button bt_style2 = (Button) findViewById(R.id.style2);
                Drawable d2 = new BitmapDrawable(bitmap);
                bt_style2.setBackgroundDrawable(d2);
            }
            else
            {
                Toast.makeText(this, R.string.face_damaged, Toast.LENGTH_LONG).show();
            }
        }
        return bitmap;
    }

    /**
     * Offers a purchase when the free loads are used up. Buy creates an InAppBilling for this
     * activity and keeps it in billing, which lets onActivityResult forward purchase results; an
     * IllegalStateException from its constructor shows a not-supported toast instead. Close just
     * dismisses the dialog, and the dialog can also be cancelled.
     */
    void billingDialog(int icon, int title, int message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        final MainActivity current_activity = this;
        dialog.setIcon(icon);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);

        MainActivity activity1 = this;
        dialog.setPositiveButton(R.string.in_app__button_buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    billing = new InAppBilling((Activity)activity1);

                } catch (IllegalStateException e) {
                    Toast.makeText(current_activity, R.string.in_app__google_android_market_not_supported_title, Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setNeutralButton(R.string.in_app__button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
