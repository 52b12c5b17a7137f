/*
 * Shows a swipeable full-screen pager of wallpaper previews and lets the user download the current
 * image, apply it as wallpaper, toggle it as a favourite, or view its size and dimensions. start
 * packs the previews JSON and a position into the intent, and initViewPager reads them back. Every
 * button resolves its target through currentItem and currentId, which read the pager's current
 * page. Downloads and size lookups run one at a time on a single-thread executor and post progress
 * and results to the main thread through mainHandler. Favourite state is read and written on
 * AppExecutors' disk thread, and the like button is updated via runOnUiThread.
 */
package com.rensalia.blackwallpapers.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensalia.blackwallpapers.R;
import com.rensalia.blackwallpapers.adapter.DetailPagerAdapter;
import com.rensalia.blackwallpapers.database.AppDatabase;
import com.rensalia.blackwallpapers.database.AppExecutors;
import com.rensalia.blackwallpapers.database.Favourite;
import com.rensalia.blackwallpapers.fragments.FavouriteFragment;
import com.rensalia.blackwallpapers.model.VolleySingleton;
import com.rensalia.blackwallpapers.model.entities.Preview;
import com.rensalia.blackwallpapers.model.enums.PREVIEW_TYPE;
import com.rensalia.blackwallpapers.util.PermissionManager;
import com.rensalia.blackwallpapers.util.StorageHelper;
import com.rensalia.blackwallpapers.util.Utils;
import com.rensalia.blackwallpapers.util.filters.OrRequestFilter;
import com.rensalia.blackwallpapers.util.filters.TagRequestFilter;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the toolbar buttons and as the Volley error listener for the
 * info request; AdActivity supplies mIsPremium, the interstitial helpers and the doBeforeOnCreate
 * hook.
 */
public class PictureActivity extends AdActivity implements View.OnClickListener,
        Response.ErrorListener {


    /**
     * Start the Activity
     *
     * @param context    the context used to start the Activity
     * @param url        the url of the Current Preview
     * @param previews   the Previews that corresponds to the Category
     * @param currentPos the index of the Current Preview
     */
    public static void start(Context context, String url, String previews, int currentPos) {
        // Builds an explicit intent for this activity; the previews JSON and the position are the
        // extras initViewPager depends on.
        Intent intent = new Intent(context, PictureActivity.class);
        // Keeps only the text after the last slash, so "a/b/123.jpg" gives "123.jpg"; with no
        // slash, lastIndexOf returns -1 and the whole url is kept.
        intent.putExtra(ID, url.substring(url.lastIndexOf("/") + 1));
        intent.putExtra(PREVIEWS, previews);
        intent.putExtra(CURRENT_POSITION, currentPos);
        context.startActivity(intent);
    }

    /**
     * Both MIME types are handed to the media scanner in performScan.
     */
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String IMAGE_PNG = "image/png";
    /**
     * Prefix for the per-image Volley tag built in downloadWithAsync, for example
     * "download123.jpg".
     */
    private static final String DOWNLOAD = "download";
    private static final String TAG = "PictureActivity";
    /**
     * Public intent extra keys shared by start and initViewPager.
     */
    public static final String ID = "id";
    public static final String PREVIEWS = "previews";
    public static final String CURRENT_POSITION = "current_position";

    private DetailPagerAdapter adapter;
    /**
     * gotoPosition receives the pager's current page when this screen closes, so other screens can
     * read the last viewed index after finish.
     */
    public static int gotoPosition, backFrom;

    /**
     * Gains one TagRequestFilter for each download started; onPause joins them with OR to cancel
     * matching Volley requests.
     */
    private ArrayList<RequestQueue.RequestFilter> filters = new ArrayList<>();

    /**
     * imagesize is written by InfoRunnable on the executor thread and read later by showInfo;
     * requestUrl holds the last image URL built for a download or info lookup.
     */
    String imagesize, requestUrl;

    private boolean initialLayoutComplete = false;
    boolean isVisibleButton = true;
    /**
     * Chooses where an applied image goes: 0 means the system chooser in setAsWallpaper, 1 means
     * SetWallpaperActivity. The home option in showDialog sets it to 1, and each path that
     * consumes a 1 resets it to 0.
     */
    int goTo = 0;
    private ProgressBar dialogProgressBar;
    private AlertDialog dialog;
    RelativeLayout relTopBar, relativeLayout;
    private LinearLayout favouriteButton;
    private Preview firstItem;
    Animation myAnim;
    AppDatabase appDatabase;
    View downloadButton, closeButton, setButton, shareButton, infoButton;
    LikeButton likeButtonFav;
    MyBounceInterpolator interpolator;
    private TextView dialogProgressMessage;
    private AlertDialog customProgressDialog;
    /**
     * Last image downloaded or found in the album; the Snackbar OPEN action shares it through
     * FileProvider.
     */
    File savedFile;
    /**
     * Single-thread executor, so a size lookup and a download queue behind each other and never
     * overlap; onDestroy shuts it down.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * The download task running or queued, which the progress dialog's cancel button cancels.
     */
    private Future<?> download;
    /**
     * Lets executor tasks post view updates, because views may only be touched on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;

    /**
     * Loading overlay for the info request; it is shown in onInfo and hidden either on a parsed
     * response or in onErrorResponse.
     */
    LinearLayout progressBar;
    /**
     * Listener for Response from Wallpaper Server (Info request)
     */
    private Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONArray json = new JSONArray(response);
                String width = "";
                String height = "";

                // Only the last element's width and height survive the loop; an empty array leaves
                // both empty, and showInfo still opens with those values.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    width = object.getString("width");
                    height = object.getString("height");
                }

                showInfo(width, height);
                progressBar.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.i(TAG, "response was: " + response);
                Log.d(TAG, "onResponse: " + e.getMessage());
                // Any JSON failure skips the hide call above, so onErrorResponse hides the overlay
                // and shows the connection toast instead.
                onErrorResponse(new ParseError(e));
            }
        }
    };


    private FrameLayout adContainerView;
    private AdView adView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    void doBeforeOnCreate() {
        super.doBeforeOnCreate();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        // initialize your AppDatabase here
        appDatabase = AppDatabase.getInstance(this);
        progressBar = findViewById(R.id.llProgressBar);


        adContainerView = findViewById(R.id.linearLayout);

        // Premium layout draws edge to edge behind a transparent navigation bar; the container is
        // emptied and transparent but keeps the buttons_bottom minimum height.
        if (AdActivity.mIsPremium) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            adContainerView.removeAllViews();
            adContainerView.setBackgroundColor(Color.TRANSPARENT);

            adContainerView.setMinimumHeight((int) getResources().getDimension(R.dimen.buttons_bottom));

            adContainerView.setVisibility(View.VISIBLE);
        }
        else {
            // Non-premium layout stays clear of the navigation area, and a standard banner is
            // created and loaded straight into the container.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Create a new ad view.
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad));
            adView.setAdSize(AdSize.BANNER);

            adContainerView.removeAllViews();
            adContainerView.setVisibility(View.VISIBLE);
            adContainerView.setBackgroundResource(R.color.dropdown_background);
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Because the layout is fullscreen, the banner would sit under the navigation bar; the
            // listener pads the container's bottom by the system-bar inset instead.
            ViewCompat.setOnApplyWindowInsetsListener(adContainerView, (v, insets) -> {
                // Bottom inset of the system bars
                int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

                // Apply padding to the bottom of the layout based on navigation bar height
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), navigationBarHeight);

                return insets;
            });
        }

        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Use bounce interpolator with amplitude 0.1 and frequency 20
        interpolator = new MyBounceInterpolator(0.1, 20);
        myAnim.setInterpolator(interpolator);

        relTopBar = findViewById(R.id.relTop);
        relativeLayout = findViewById(R.id.relativeLayout);

        // Reads the platform's status_bar_height dimen; getIdentifier returns 0 when it is absent,
        // which leaves the height at 0 and skips the margin below.
        int statusBarHeight = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }

        // Only a status bar taller than 24dp pushes the top bar down. At 440 dpi, 24dp is 66px, so
        // a 100px bar gets a 100px top margin. The new params replace relTop's earlier layout
        // params.
        if (statusBarHeight > convertDpToPixel(24)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, statusBarHeight, 0, 0);
            relTopBar.setLayoutParams(params);
        }

        initButtons();
        initViewPager();

        // The Activity Result API requires registration before the activity is started, so this
        // happens in onCreate; the chooser's result is ignored.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                }
        );
    }

    /**
     * Uses the system Resources, so the density comes from the default display. For example, 24dp
     * at 480 dpi is 24 × 3 = 72px.
     */
    public static int convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    /**
     * Sizes the banner adView field to the adaptive width from getAdSize and loads it; the
     * listener reveals the container once an ad arrives.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Load the adaptive banner ad.
        adView.loadAd(adRequest);
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adContainerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
    }

    /**
     * Converts the screen width to dp for the adaptive banner. For example, 1080px at density 2.75
     * gives 392.7, which the cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Download, close, set and info go through onClick; the favourite toggle goes through the like
     * listener instead.
     */
    private void initButtons() {
        downloadButton = findViewById(R.id.download_button);
        closeButton = findViewById(R.id.close_button);
        setButton = findViewById(R.id.set_button);
        favouriteButton = findViewById(R.id.linearLayoutFav);
        likeButtonFav = findViewById(R.id.likeButtonFav);
        infoButton = findViewById(R.id.info_button);

        closeButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        likeButtonFav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Set the liked state in the liked() method
                likeButtonFav.setLiked(true);
                // doFavourite decides between adding and removing by querying the database, not by
                // whether the button reports liked or unliked.
                doFavourite();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Set the unliked state in the unLiked() method
                likeButtonFav.setLiked(false);
                doFavourite();
            }
        });
    }

    /**
     * Toggles the current page in the favourites table on the disk executor: the image is inserted
     * with the current time when it is absent and deleted when present.
     */
    private void doFavourite() {

        AppExecutors.getInstance().diskIO().execute(() -> {
            // checkFavourite returning 0 means the id is not stored; the item's id, url and tags
            // become the new row.
            if (appDatabase.favouriteDao().checkFavourite(currentItem().getId()) == 0) {  // it is not yet in Favourites
                // add it to Favourites
                Favourite favourite = new Favourite(
                        currentItem().getId(),
                        currentItem().getUrl(),
                        currentItem().getTags(),
                        System.currentTimeMillis());

                appDatabase.favouriteDao().insertFavourite(favourite);
            }
            else { // Already in Favs remove from Favourites

                appDatabase.favouriteDao().delFavourite(currentItem().getId());
                // reduce the last position of the Favourite
                if (FavouriteFragment.gotoPosition > 0)
                    FavouriteFragment.gotoPosition--;
            }
        });

        // Queues a re-read of the database so the like button reflects the stored state rather
        // than the tap alone.
        checkIfInFavourites();
    }

    /**
     * Init ViewPager and its Adapter
     */
    private void initViewPager() {

        viewPager = findViewById(R.id.view_pager);

        // Check if the ViewPager is not null
        if (viewPager == null) {
            Log.e(TAG, "ViewPager is null, cannot initialize.");
            return;
        }

        // The adapter reports "long" for a long press, which hides the controls, and "click" for a
        // tap, which restores them; any other value, or a value that matches the current state,
        // changes nothing.
        adapter = new DetailPagerAdapter(this, R.layout.activity_wallpaper, value -> {
            if (isVisibleButton && TextUtils.equals(value, "long")) {
                hideButtons();
            }
            else if (!isVisibleButton && TextUtils.equals(value, "click")) {
                showButtons();
            }
        });

        Preview[] previews;
        // Gson needs a TypeToken to deserialize the JSON array into Preview[].
        Type listType = new TypeToken<Preview[]>() {
        }.getType();
        Gson gson = new Gson();

        String previewStr = null;
        if (getIntent().getExtras() != null) {
            previewStr = getIntent().getExtras().getString(PREVIEWS);
        }

        // Check for null before deserializing
        if (previewStr != null) {
            previews = gson.fromJson(previewStr, listType);
            // Check if the deserialization was successful
            if (previews != null) {

                try {
                    // A position outside the array, including a negative one, logs and returns
                    // before the adapter is attached, which leaves the pager empty.
                    firstItem = previews[getIntent().getIntExtra(CURRENT_POSITION, 0)];
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "ArrayIndexOutOfBoundsException: Invalid current position", e);
                    return;
                }
                adapter.addItems(previews);
                viewPager.setAdapter(adapter);
                // Uses firstItem because the pager has not yet moved to the requested page; that
                // happens at setCurrentItem below.
                checkFirstItem();

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Any scroll state change marks the controls as visible, so the next long
                        // press on the new page can hide them again.
                        isVisibleButton = true;
                        if (state == ViewPager.SCROLL_STATE_IDLE) { // Only call methods in the IDLE state
                            checkIfInFavourites();
                        }
                    }

                });

                // Registered after the listener, so the jump to the requested page also triggers
                // the idle refresh of the like button.
                viewPager.setCurrentItem(getIntent().getIntExtra(CURRENT_POSITION, 0));

            }
            else {
                Log.e(TAG, "Parsed previews array is null.");
            }
        }
        else {
            Log.e(TAG, "Previews string is null.");
        }
    }

    /**
     * INVISIBLE keeps each view's layout space, so the image does not shift when the controls
     * disappear; the ad container and top bar hide too.
     */
    private void hideButtons() {
        downloadButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        setButton.setVisibility(View.INVISIBLE);
        favouriteButton.setVisibility(View.INVISIBLE);
        infoButton.setVisibility(View.INVISIBLE);
        adContainerView.setVisibility(View.INVISIBLE);
        relTopBar.setVisibility(View.INVISIBLE);
        isVisibleButton = false;

    }

    /**
     * Reverses hideButtons; for premium, only the container's minimum height is reapplied rather
     * than its visibility.
     */
    private void showButtons() {
        downloadButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        setButton.setVisibility(View.VISIBLE);
        favouriteButton.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        relTopBar.setVisibility(View.VISIBLE);

        isVisibleButton = true;

        if (mIsPremium)
            adContainerView.setMinimumHeight((int) getResources().getDimension(R.dimen.buttons_bottom));
        else
            adContainerView.setVisibility(View.VISIBLE);

    }

    /**
     * Checks if the first Item is in Favourites
     */
    private void checkFirstItem() {

        // Same query as checkIfInFavourites, but keyed on the item chosen at start, for the period
        // before the pager reports that page as current.
        if (firstItem != null) {
            AppExecutors.getInstance().diskIO().execute(() -> {
                boolean isFavourite = appDatabase.favouriteDao().checkFavourite(firstItem.getId()) != 0;

                // Update the UI on the main thread
                PictureActivity.this.runOnUiThread(() -> {
                    likeButtonFav.setLiked(isFavourite);
                });
            });
        }
    }

    /**
     * Checks if the Current Item is in Favourites
     */
    private void checkIfInFavourites() {

        // The database read runs on the disk thread and only the like-button update returns to the
        // main thread.
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Check if the item is in favorites in the background thread
            boolean isFavourite = appDatabase.favouriteDao().checkFavourite(currentItem().getId()) != 0;

            // Update the UI on the main thread
            PictureActivity.this.runOnUiThread(() -> {
                likeButtonFav.setLiked(isFavourite);
            });
        });
    }

    /**
     * Checks if the albums contains the Current Image
     *
     * @param type the Type of the Image
     * @param id   the id of the Image
     * @return true if the Image is present in Album, else there it is not
     */
    private boolean albumContainsImage(PREVIEW_TYPE type, String id) {
        // The file name is the lowercased type name joined directly to the id. For example, orsrc
        // with id "123.jpg" gives "orsrc123.jpg". onSet, onDownload and downloadWithAsync use the
        // same naming, so an image saved earlier is found here instead of being fetched again.
        File album = StorageHelper.getAlbum(this, getResources().getString(R.string.directory_name));
        String filename = String.format("%s%s", type.name().toLowerCase(), id);
        File imageFile = new File(album, filename);
        return imageFile.exists();
    }

    /**
     * Check if the Download was successful
     *
     * @param imageSuccessfullyAdded true if the Download was successful
     * @param imagePath              the path of the image
     */
    private void successDownload(boolean imageSuccessfullyAdded, String imagePath) {

        // Closes a permission explanation dialog if one is still showing, then reports the
        // outcome.
        hidePopup();
        if (imageSuccessfullyAdded) {
            if (imagePath != null) {
                performScan(imagePath);
            }
            if (StorageHelper.isExternalStorageWritable()) {
                // Premium users get a Snackbar with an OPEN action and the method returns right
                // after showing it; everyone else gets a toast and continues below.
                if (mIsPremium) {
                    Snackbar snackbar = Snackbar.make(relativeLayout, R.string.downloaded, Snackbar.LENGTH_SHORT)
                            .setAction("OPEN", view -> {
                                Uri uri = FileProvider.getUriForFile(
                                        PictureActivity.this,
                                        "com.rensalia.blackwallpapers.fileprovider",//This is the authority declared in our manifest.
                                        savedFile);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                String mimeType;
                                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                if (myMime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())))
                                    mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
                                else
                                    mimeType = "*/*";
                                intent.setDataAndType(uri, mimeType);
                                startActivity(intent);


                            });
                    snackbar.setActionTextColor(ContextCompat.getColor(PictureActivity.this, R.color.loading_animation));
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    // Anchors the Snackbar above R.id.view; the layout params read above are put
                    // back unchanged.
                    snackbar.setAnchorView(R.id.view);
                    snackbar.getView().setLayoutParams(params1);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background));
                    snackbar.show();
                    return;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.downloaded), Toast.LENGTH_SHORT).show();
                }
            }

            // Reached only when the user is not premium or external storage is not writable.
            if (shouldShowInterstitialAd()) {
                showInterstitialAd();
            }

            // Counts the download against the id of the page showing now.
            incrementDownloadCount(((Preview) adapter.getItem(viewPager.getCurrentItem())).getId());

        } else {
            // A null file from FileDownloadRunnable, whether from a failure or a cancel, ends
            // here.
            Toast.makeText(this, R.string.download_canceled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Triggers the Media-Scanner
     *
     * @param imagePath the path of the Image for the Media-Scanner
     */
    private void performScan(String imagePath) {
        // Registers the file with the media store so it appears in galleries; completion is
        // handled by a listener that does nothing.
        MediaScannerConnection.scanFile(this, new String[]{imagePath},
                new String[]{IMAGE_PNG, IMAGE_JPEG},
                new MyOnScanCompletedListener());
    }

    /**
     * Hides any possible showing Dialog
     */
    private void hidePopup() {
        // Only the permission explanation dialog is kept in this field; the progress dialog and
        // the apply dialog are separate objects.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPause() {
        // cancel all possible ongoing requests
        VolleySingleton.getInstance(this).cancelAll(
                new OrRequestFilter(
                        filters.toArray(new RequestQueue.RequestFilter[0])
                )
        );
        super.onPause();
    }

    /**
     * The apply dialog's local variable shadows the dialog field, so hidePopup never dismisses it.
     */
    private void showDialog(final String id) {

        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.popup_layout);
        dialog.setTitle("Apply to");

        LinearLayout txtHome = dialog.findViewById(R.id.txt_home);
        LinearLayout txtOther = dialog.findViewById(R.id.txt_other);

        txtHome.setOnClickListener(v -> {
            // Setting goTo before onSet routes the image to SetWallpaperActivity, both for a
            // cached file and after a fresh download.
            goTo = 1;
            onSet(id);
            dialog.dismiss();
        });

        // Leaves goTo as it is, normally 0, so the image goes to the system chooser.
        txtOther.setOnClickListener(v -> {
            onSet(id);
            dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Applies the image with this id as wallpaper; nothing happens when external storage is not
     * writable. A file already in the album is applied at once, and any other image is downloaded
     * with useCrop set so that FileDownloadRunnable applies it when done.
     */
    public void onSet(String id) {

        if (StorageHelper.isExternalStorageWritable()) {
            if (PermissionManager.writePermissionAllowed(this)) {
                PREVIEW_TYPE type = PREVIEW_TYPE.orsrc;
                if (albumContainsImage(type, id)) {
                    File album = StorageHelper.getAlbum(this, getResources().getString(R.string.directory_name));
                    String filename = String.format("%s%s", type.name().toLowerCase(), id);
                    File imageFile = new File(album, filename);
                    if (goTo == 0) {
                        setAsWallpaper(imageFile);
                    } else {

                        // Hands the file URI to SetWallpaperActivity through its static
                        // uri_setwall field before starting it.
                        SetWallpaperActivity.uri_setwall = Uri.fromFile(imageFile);
                        Intent intent = new Intent(this, SetWallpaperActivity.class);
                        startActivity(intent);
                        goTo = 0;

                    }

                } else {

                    downloadWithAsync(id, true, type);
                }

            } else {
                if (PermissionManager.shouldShowExplanation(this)) {
                    // Request code PERMISSION_STORAGE_REQUEST resumes onSet and 1001 resumes
                    // onDownload in onRequestPermissionsResult.
                    showPermissionExplanation((dialog, which) -> PermissionManager.requestWriteStoragePermission(PictureActivity.this, PermissionManager.PERMISSION_STORAGE_REQUEST));
                } else {
                    // After a grant, onRequestPermissionsResult calls onSet again with the current
                    // page's id rather than this call's argument.
                    PermissionManager.requestWriteStoragePermission(this, PermissionManager.PERMISSION_STORAGE_REQUEST);
                }
            }
        }
    }

    /**
     * Shows the overlay and starts the two-step lookup: InfoRunnable gets the byte size, then
     * requestInfo asks the API for the dimensions.
     */
    public void onInfo(String id) {

        progressBar.setVisibility(View.VISIBLE);
        downloadWithAsyncForInfo(id);
    }

    /**
     * Runnable to download the Image-Infos asynchronous
     *
     * @param id the id of the Image
     */
    private void downloadWithAsyncForInfo(final String id) {
        // requestUrl follows the same PAGES_URL/orsrc/id form as downloads.
        PREVIEW_TYPE type = PREVIEW_TYPE.orsrc;
        String filename = type.name().toLowerCase();

        requestUrl = String.format("%s/%s/%s", VolleySingleton.PAGES_URL, filename, id);
        executorService.submit(new InfoRunnable(this, id));
    }

    /**
     * Called from the executor thread inside InfoRunnable. The Volley queue delivers the response
     * to listener, or the error to onErrorResponse, on the main thread.
     */
    void requestInfo() {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, VolleySingleton.WALLPAPERS_API_URL + "?action=info&id=" + currentItem().getId(), listener, this);
        String cacheKey = request.getCacheKey();
        // With fullExpire true, Volley fully expires the cached entry, so the dimensions are
        // fetched from the network each time.
        VolleySingleton.getInstance(this).getCache().invalidate(cacheKey, true);
        VolleySingleton.getInstance(this).addToRequestQueue(request); // Trigger the Response

    }

    /**
     * Saves the image with this id into the album. An existing file is reported as downloaded at
     * once, without a network call; a missing permission is requested under code 1001.
     */
    public void onDownload(String id) {
        if (StorageHelper.isExternalStorageWritable()) {
            if (PermissionManager.writePermissionAllowed(this)) {
                PREVIEW_TYPE type = PREVIEW_TYPE.orsrc;
                if (albumContainsImage(type, id)) {
                    File album = StorageHelper.getAlbum(this, getResources().getString(R.string.directory_name));
                    String filename = String.format("%s%s", type.name().toLowerCase(), id);
                    File imageFile = new File(album, filename);
                    // Set before successDownload so the Snackbar OPEN action shares this file.
                    savedFile = imageFile;

                    successDownload(true, imageFile.getAbsolutePath());
                } else {

                    // useCrop false makes FileDownloadRunnable report the result through
                    // successDownload rather than apply it.
                    downloadWithAsync(id, false, PREVIEW_TYPE.orsrc);
                }
            } else {
                if (PermissionManager.shouldShowExplanation(this)) {
                    showPermissionExplanation((dialog, which) -> PermissionManager.requestWriteStoragePermission(PictureActivity.this, 1001));
                } else {
                    PermissionManager.requestWriteStoragePermission(this, 1001);
                }
            }
        }
    }

    /**
     * Download a specific Image by its id asynchronous
     *
     * @param id      the id of the Image
     * @param useCrop true if the Image is to be set as Wallpaper afterwards, otherwise false
     * @param type    the type of the Image
     */
    private void downloadWithAsync(String id, final boolean useCrop, final PREVIEW_TYPE type) {
        String filename = String.format("%s%s", type.name().toLowerCase(), id);
        // The dialog is created first so its progress views exist when the runnable posts its
        // first update.
        showDownloadProgressDialog();
        String strType = type.name().toLowerCase();
        requestUrl = String.format("%s/%s/%s", VolleySingleton.PAGES_URL, strType, id);
        // The Future is kept so the cancel button can interrupt this task.
        download = executorService.submit(new FileDownloadRunnable(this, requestUrl, filename, useCrop));
        // Tags the download for the onPause cancellation of matching Volley requests.
        filters.add(new TagRequestFilter(DOWNLOAD + id));
    }

    /**
     * Shows the download progress dialog
     */
    private void showDownloadProgressDialog() {
        // inflate the layout of the custom dialog
        View dialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);

        // get references to the views in the layout
        dialogProgressMessage = dialogView.findViewById(R.id.progress_message);
        // These views are updated from FileDownloadRunnable through mainHandler.
        dialogProgressBar = dialogView.findViewById(R.id.progress_bar);
        Button cancelButton = dialogView.findViewById(R.id.cancel_button);

        // set click listener for the cancel button
        cancelButton.setOnClickListener(v -> {
            // stops the download, which then keeps no file and reports nothing as downloaded
            download.cancel(true);
            // dismiss the dialog
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }

            Toast.makeText(this, R.string.download_canceled, Toast.LENGTH_SHORT).show();
        });

        // create and show the custom dialog
        customProgressDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        // setCancelable(false) makes back and outside taps ignored, so only the cancel button or
        // the runnable's result closes it.
        customProgressDialog.show();
    }

    /**
     * Remembers the current position and closes the Detail-View
     */
    public void onClose() {
        // Records the page before closing so the caller can restore it.
        gotoPosition = viewPager.getCurrentItem();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Calls finish directly without the superclass back handling, after recording the page the
        // same way as onClose.
        gotoPosition = viewPager.getCurrentItem();
        finish();
    }

    /**
     * Shows a Dialog where the User can read why we want the Permission
     *
     * @param listener the Listener for the positive Button click to continue the Permission request
     */
    private void showPermissionExplanation(DialogInterface.OnClickListener listener) {
        // Cancelable by back or an outside tap; only OK continues to the permission request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", listener);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_permission, null);
        builder.setView(view);

        // Stored in the field so hidePopup can dismiss it once a download completes.
        dialog = builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which an interrupted request gives, is ignored; only the first
        // permission's result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PermissionManager.PERMISSION_STORAGE_REQUEST: // after coming back from permission request
                    // Resumes with the page current after the permission prompt closes.
                    onSet(currentId());
                    break;

                case 1001:
                    onDownload(currentId());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; the favourite toggle is not handled here.
        int id = view.getId();
        if (id == R.id.close_button) {
            onClose();
        } else if (id == R.id.set_button) {
            showDialog(currentId());
        } else if (id == R.id.download_button) {

            // Cancelling first restarts the bounce from the beginning on repeated taps.
            myAnim.cancel();
            downloadButton.startAnimation(myAnim);
            onDownload(currentId());
        }   else if (id == R.id.info_button) {
            onInfo(currentId());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Log.e(TAG, String.format("VOLLEY ERROR: %s", error));
        progressBar.setVisibility(View.GONE);

        if (error != null) {
            error.printStackTrace();
            Log.e(TAG, String.format("Error message: %s", error.getMessage()));
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                Log.e(TAG, String.format("Error code: %d", response.statusCode));
                Log.e(TAG, String.format("Error headers:%s", response.headers));
                // The response body is decoded with the platform default charset for the log only.
                Log.e(TAG, String.format("Error data:%s", new String(response.data)));

            } else {
                Log.e(TAG, "NETWORK RESPONSE IN ERROR IS NULL");
            }
        } else {
            Log.e(TAG, "VOLLEY_ERROR IS NULL");
        }
        Toast.makeText(this, R.string.bad_connection,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows Photo infos
     *
     * @param width  to display
     * @param height to display
     */

    public void showInfo(String width, String height){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_info);
        TextView ratio = dialog.findViewById(R.id.tvRatio);
        ratio.setText(height + " x " + width + " px");
        TextView size = dialog.findViewById(R.id.tvSize);
        size.setText(imagesize);
        dialog.show();
        // The window layout is set after show so the dialog spans the full width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Returns the id of the Current Item
     *
     * @return the id of the Current Item
     */
    private String currentId() {
        // Same last-path-segment rule as start, so "a/b/123.jpg" gives "123.jpg".
        String url = currentItem().getUrl();
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Returns the Current Item
     *
     * @return the Current Item
     */
    private Preview currentItem() {
        // Reads the pager's current page from the adapter; it requires initViewPager to have
        // attached the adapter.
        return (Preview) adapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Launcher for the chooser that lets another app set the image as Wallpaper
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * The guard matters because a download can finish after the user leaves, and launching then
     * would be invalid. The image is offered through ACTION_ATTACH_DATA in a chooser; the read
     * grant lets the chosen app open the content URI.
     */
    private void setAsWallpaper(File imageFile) {
        // Check if the activity is still running before launching the ActivityResultLauncher
        if (!isFinishing() && !isDestroyed()) {
            Uri photoUri = FileProvider.getUriForFile(
                    PictureActivity.this,
                    "com.rensalia.blackwallpapers.fileprovider",//This is the authority declared in our manifest.
                    imageFile);

            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
            attachIntent.setDataAndType(photoUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            Intent cropIntent = Intent.createChooser(attachIntent, "Set As");

            // Launch the ActivityResultLauncher
            activityResultLauncher.launch(cropIntent);
        } else {
            Log.w(TAG, "Activity is not in a valid state to launch ActivityResultLauncher.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so its window does not outlive the activity.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
        // shutdownNow interrupts a running download and drops queued tasks, so those tasks never
        // post a result.
        executorService.shutdownNow();

    }


    /**
     * InfoRunnable to receive info for photo
     *
     */
    private static class InfoRunnable implements Runnable {
        /**
         * A weak reference, so a queued task does not keep a finished activity alive; if the
         * activity is gone, the task does nothing.
         */
        private WeakReference<PictureActivity> activityReference;
        private String id;

        public InfoRunnable(PictureActivity activity, String id) {
            this.activityReference = new WeakReference<>(activity);
            this.id = id;
        }

        @Override
        public void run() {

            PictureActivity activity = activityReference.get();
            if (activity != null) {
                try {
                    // The URL is built from this task's own id, the same PAGES_URL/orsrc/id form as
                    // in downloadWithAsyncForInfo, so a later download cannot change it.
                    URL url = new URL(String.format("%s/%s/%s", VolleySingleton.PAGES_URL, PREVIEW_TYPE.orsrc.name().toLowerCase(), id));
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // Only the headers are needed; getContentLength gives the byte size from
                    // Content-Length, or -1 when the server omits it.
                    int length = connection.getContentLength();
                    ((HttpURLConnection) connection).disconnect();
                    // Written on the executor thread; showInfo reads it once requestInfo's
                    // response reaches the main thread.
                    activity.imagesize = Utils.humanReadableByteCount(length, true);
                    activity.requestInfo();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Posted to the main thread because onErrorResponse touches views and shows a
                    // toast.
                    activity.mainHandler.post(() -> activity.onErrorResponse(new VolleyError(e)));
                }
            }
        }
    }

    /**
     * FileDownloadRunnable asynchronously downloads a file from a given URL and stores it to a specified file name in the album directory.
     * Afterwards the file is scanned and either reported as downloaded or, if it is to be used for cropping,
     * set as wallpaper through a chooser or opened in the SetWallpaperActivity.
     */
    private static class FileDownloadRunnable implements Runnable {
        private WeakReference<PictureActivity> activityReference;
        private String url;
        private String fileName;
        private boolean saveForCrop;

        public FileDownloadRunnable(PictureActivity activity, String url, String fileName, boolean saveForCrop) {
            this.activityReference = new WeakReference<>(activity);
            this.url = url;
            this.fileName = fileName;
            this.saveForCrop = saveForCrop;
        }

        @Override
        public void run() {
            PictureActivity activity = activityReference.get();
            if (activity != null) {
                File album = StorageHelper.getAlbum(activity.getApplicationContext(), activity.getResources().getString(R.string.directory_name));
                // A fresh client for each download, with 50-second connect and read timeouts.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(50 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(50 * 1000, TimeUnit.MILLISECONDS)
                        .build();
                Request request = new Request.Builder().url(url).build();
                File file = null;
                BufferedOutputStream out = null;
                // try-with-resources closes the response and its body on every path.
                try (okhttp3.Response response = okHttpClient.newCall(request).execute()) {
                    // Only an HTTP 200 with a body writes a file. Any other status, or an
                    // IOException, leaves file null and is reported as a failed download.
                    if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                        InputStream in = response.body().byteStream();
                        // Copies in 4 KiB chunks, posting progress after each one.
                        byte[] buff = new byte[1024 * 4];
                        long total = 0;
                        // contentLength is -1 when the server gives no length, and that value
                        // becomes the progress maximum.
                        long contentLength = response.body().contentLength();
                        int len = 0;
                        file = new File(album, fileName);
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        // update the progress dialog on the main thread
                        activity.mainHandler.post(() -> {
                            activity.dialogProgressBar.setMax((int) contentLength);
                            activity.dialogProgressBar.setProgress(0);
                            activity.dialogProgressMessage.setText(String.format("%s / %s",
                                    Utils.humanReadableByteCount(0, true),
                                    Utils.humanReadableByteCount(contentLength, true)));
                        });
                        while ((len = in.read(buff)) != -1) {
                            // set by the progress dialog's cancel button, or by shutdownNow in onDestroy
                            if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("canceled");
                            out.write(buff, 0, len);
                            total += len;
                            // An effectively final copy for the lambda. For example, after three
                            // full reads, total and finalTotal are 12288.
                            long finalTotal = total;
                            // update the progress dialog on the main thread
                            activity.mainHandler.post(() -> {
                                activity.dialogProgressBar.setProgress((int) finalTotal);
                                activity.dialogProgressMessage.setText(String.format("%s / %s",
                                        Utils.humanReadableByteCount(finalTotal, true),
                                        Utils.humanReadableByteCount(contentLength, true)));
                            });
                        }
                        // The stream is flushed and closed before success is reported, so the file
                        // is complete when it is scanned or shared.
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A download cut short or canceled keeps no partial file, so it is neither
                    // reported as downloaded nor found in the album later.
                    if (file != null) {
                        try {
                            // Closes the stream before deleting, so the partial file is released
                            // first.
                            if (out != null) out.close();
                        } catch (IOException ignored) {
                        }
                        file.delete();
                        file = null;
                    }
                }

                // The one-element array carries file into the lambda, because file is reassigned
                // above and so is not effectively final.
                File[] fileArray = new File[]{file};
                // Every outcome is handled on the main thread; the progress dialog is dismissed
                // first, including after a cancel.
                activity.mainHandler.post(() -> {
                    if (activity.customProgressDialog != null && activity.customProgressDialog.isShowing()) {
                        activity.customProgressDialog.dismiss();
                    }
                    if (fileArray[0] != null) {
                        // Remembered for the Snackbar OPEN action, then added to the media store
                        // through StorageHelper.
                        activity.savedFile = fileArray[0];
                        StorageHelper.scanFile(activity, fileArray[0]);
                        // A download started from onSet applies the image; one started from
                        // onDownload is only reported.
                        if (saveForCrop) {
                            if (activity.goTo == 0) {
                                // set the image as the wallpaper through a chooser
                                activity.setAsWallpaper(fileArray[0]);
                            } else {
                                // redirect to SetWallpaperActivity
                                SetWallpaperActivity.uri_setwall = Uri.fromFile(fileArray[0]);
                                Intent intent = new Intent(activity, SetWallpaperActivity.class);
                                activity.startActivity(intent);
                                // Consumes the home choice from showDialog so the next apply
                                // defaults to the chooser.
                                activity.goTo = 0;
                            }
                        } else {
                            activity.successDownload(true, fileArray[0].getAbsolutePath());
                        }
                    } else {
                        // Reports failure, which shows the download_canceled toast.
                        activity.successDownload(false, null);
                    }
                });
            }
        }
    }


    /**
     * Computes 1 − e^(−t/a)·cos(f·t), a decaying oscillation around 1. With a = 0.1 and f = 20, t
     * = 0 gives 0; t = 0.157 gives cos ≈ −1 and e^(−1.57) ≈ 0.208, so about 1.21; and t = 1 gives
     * almost exactly 1.
     */
    static class MyBounceInterpolator implements Interpolator {
        private final double mAmplitude;
        private final double mFrequency;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    @Override
    protected int getContentView() {
        // Gives the AdActivity base the same layout that onCreate sets.
        return R.layout.activity_picture;
    }

    /**
     * Receives media scanner completions from performScan and ignores them.
     */
    private static class MyOnScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(final String path, final Uri uri) {

        }
    }

}
