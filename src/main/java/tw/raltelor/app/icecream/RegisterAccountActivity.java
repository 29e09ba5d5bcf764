/*
 * Shows a registration web page in a WebView, reloaded on each resume, and handles some links
 * itself. Image links are fetched through Universal Image Loader, written as a JPEG to a folder on
 * external storage and opened with an image viewer. youtube.com links go to an outside VIEW
 * intent. When the device is offline on resume, auto-login is turned off and LoginActivity is
 * started instead of loading the page.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.SharedPreferencesUtility;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RegisterAccountActivity extends Activity {
    private final static String TAG = "tw.raltelor.app.icecream";
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private WebView m_WebV;
    private TextView textView_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("RegisterAccountActivity", "onCreate!!");
        setContentView(R.layout.register_layout);

        InitImageLoader();
        setupViews();
    }

    // for image view
    private void InitImageLoader() {

        // It's necessary to initialize ImageLoader with options only once.
        this.mImageLoader = ImageLoader.getInstance();

        // Decode threads run two below normal priority, disk cache files are named by an MD5 hash
        // of the URL, the newest request is processed first, and only one size per image is kept
        // in memory. The display options use the loading drawable as the stub, empty-URI and
        // failure image, with memory and disk caching on.
        ImageLoaderConfiguration config =
            new ImageLoaderConfiguration.Builder(
                this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
                    new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                    .enableLogging().build();

        mImageLoader.init(config);

        // setting image loader
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading).showImageForEmptyUri(
                             R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory().cacheOnDisc().build();
    }

    private void setupViews() {
        m_WebV = (WebView) findViewById(R.id.ExpertDiaryWebView);
        // JavaScript and plugins are enabled for the loaded page.
        m_WebV.getSettings().setJavaScriptEnabled(true);
        m_WebV.getSettings().setPluginsEnabled(true);

        m_WebV.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returns true only for links handled here; false lets the WebView load the URL
            // itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bReturn = false;

                // The extension check is case-insensitive, so ".JPG" matches, but a URL with a
                // query string after the extension does not.
                if (url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg")
                        || url.toLowerCase().endsWith(".bmp") || url.toLowerCase().endsWith(".gif")
                        || url.toLowerCase().endsWith(".jpeg")) {

                    // The page load is stopped and the image is fetched through the loader
                    // instead.
                    view.stopLoading();
                    ShowImgaeFromUrl(url);

                    bReturn = true;
                } else if (url.contains("youtube.com")) {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));

                    startActivity(browserIntent);
                    bReturn = true;
                }

                return bReturn;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        textView_cancel = (TextView) findViewById(R.id.textView_cancel);

        textView_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegisterAccountActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check network isonline??.
        if (!NetworkStatus.getInstance(this).isOnline()) {
            SharedPreferencesUtility.mContext = this;
            // Auto-login is turned off before going to login; CLEAR_TOP removes activities above
            // an existing LoginActivity in the task.
            SharedPreferencesUtility.SetAutoLogin(false);

            Intent intent = new Intent(this, LoginActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // If the package lookup throws, the empty default is kept and the app parameter is
            // sent empty.
            String strPackageName = "";

            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo    info    = manager.getPackageInfo(this.getPackageName(), 0);

                strPackageName = info.packageName;
            } catch (Exception e) {}

            // Reloaded on every resume, so returning to this activity restarts the page; the
            // package name is URL-encoded.
            m_WebV.loadUrl("https://m.portal.example/?app=" + Uri.encode(strPackageName));
        }
    }

    private void ShowImgaeFromUrl(String url) {
        // loadImage runs asynchronously; the file work happens in the completion callback.
        this.mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File imageFile = null;

                try {
                    // An empty folder string means external storage is not mounted or the folder
                    // could not be made; a toast is shown instead.
                    String pFolder = RegisterAccountActivity.this.GetImageFolder();

                    if (!pFolder.equals("")) {
                        // The file name is fixed, so each preview overwrites the previous one.
                        imageFile = new File(RegisterAccountActivity.this.GetImageFolder() + "/image_preview" + ".jpg");

                        imageFile.createNewFile();

                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));

                        // The bitmap is scaled to its own size, then written as a JPEG at quality
                        // 100.
                        Bitmap bm = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(),
                                                true);

                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    } else {
                        Toast toast = Toast.makeText(RegisterAccountActivity.this, "Get Folder Error!!", Toast.LENGTH_LONG);

                        toast.show();
                    }
                } catch (IOException e) {
    e.printStackTrace();
                    // After a write failure imageFile is null, so no viewer is launched.
                    imageFile = null;
                }

                if (imageFile != null) {
                    Intent intent = new Intent();

                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    Uri myUri = Uri.parse("file://" + Uri.parse(imageFile.getAbsolutePath()).getPath());

                    intent.setDataAndType(myUri, "image/*");
                    RegisterAccountActivity.this.startActivity(intent);
                }
            }
        });
    }

// 取得圖片存檔路徑
    private String GetImageFolder() {
        // Returns "" when external storage is not mounted or the folder cannot be created,
        // otherwise the path of iceCream under the storage root; mkdir creates only that last
        // level.
        String myPath = "";

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            myPath = android.os.Environment.getExternalStorageDirectory() + File.separator + "iceCream";

            File file = new File(myPath);

            if (!file.exists()) {
                if (file.mkdir() == false) {    // 建立路徑.
                    myPath = "";
                }
            }
        }

        return myPath;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back logs a warning and finishes the activity.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Log.w(TAG, "KEYCODE_BACK");

            this.finish();

            break;
        }

        // Back is consumed; other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
    }
}
