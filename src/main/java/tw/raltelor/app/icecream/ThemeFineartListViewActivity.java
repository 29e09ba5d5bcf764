/*
 * Lists fine-art items in a paged XListView inside ThemePavilionsActivityGroup, and opens a tapped
 * item through the group's content activity. Each online onResume clears the list and runs
 * DataProcessTask, which shows a progress dialog, fetches page 0 off the UI thread into a new
 * Fineart_info, then builds a fresh adapter in setListContent. Paging lives in the m* query
 * fields: getList sends them to FineartController.getList and advances mpage after a successful
 * call, so refresh resets mpage and load-more appends. show_store_search_form builds a search
 * dialog with its own list but shares those query fields. When offline, onResume sends the user to
 * LoginActivity with auto-login off.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.FineartController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.ADPage;
import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.FineartInfoDetail;
import com.jalladex.api.datastructure.FineartInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.FineartContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ThemeFineartListViewActivity extends Activity implements XListView.IXListViewListener {
    private static final String TAG = "tw.raltelor.app.icecream";

    /**
     * Created in setListContent, so it stays null until the first DataProcessTask finishes;
     * AddListContent checks for that.
     */
    private FineartContentAdapter mAdapter;
    private XListView mListView;
    /**
     * Created in setListContent; onRefresh and onLoadMore post to it, so they depend on the list
     * having been built once.
     */
    private Handler mHandler;
    private ImageLoader mImageLoader;

    /**
     * Backing list of mAdapter. doInBackground replaces it with a new ArrayList, so an older
     * adapter keeps the previous list object.
     */
    private ArrayList<FineartInfoSimple> Fineart_info = new ArrayList<FineartInfoSimple>();

    ImageButton actionbar_search, actionbar_filter;
    Location mCurrentLocation;

    /**
     * Adapter of the search dialog's list, reassigned each time the form is built.
     */
    FineartContentAdapter pCustomAdapterNoAd;
    int search_page;

    boolean bAdMode = false;
    /**
     * Passed to PauseOnScrollListener: images keep loading during a normal scroll but pause during
     * a fling.
     */
    boolean pauseOnScroll = false; // or true
    boolean pauseOnFling = true; // or false

    /**
     * Holds the id, image and type of the banner that addADVContent last picked.
     */
    ADsInfo mADsInfo = new ADsInfo();

    /**
     * Query sent by getList; mpage is the next page to request and mlimit the page size, both sent
     * as strings, e.g. page 0 goes as "0" and the limit as "40".
     */
    String mtag_id = "";
    String mfilter = "";
    int mpage = 0;
    int mlimit = 40;
    String morder = "";
    String mdir = "";

    String[] items = {};
    HashMap<String, String> mHashMapItems = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contracted_store2_listview);

        InitImageLoader();
        AddNetworkSecurity();
        setupViews();
    }

    /**
     * Sets up the shared ImageLoader. LIFO order serves the newest requests first, such as rows
     * just scrolled into view, and disk cache files get MD5 names.
     */
    private void InitImageLoader() {
        mImageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();

        mImageLoader.init(config);
    }


    /**
     * Needs mListView, so it runs after setListContent.
     */
    private void applyScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
    }

    /**
     * Turns on StrictMode for thread and VM checks on API 11 and above; penaltyLog only logs
     * violations and never stops the app. Build.VERSION.SDK is a string, hence the parse.
     */
    private void AddNetworkSecurity(){
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll().penaltyLog().build());
        }
    }

    /**
     * Empty and without super, so no instance state is saved, view state included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds a list entry holding only a random ad's image for the banner slot. With 3 ads,
     * nextInt(3) picks index 0 to 2; an empty ad list makes nextInt throw
     * IllegalArgumentException.
     */
    private FineartInfoSimple addADVContent() {

        FineartInfoSimple banner_adv = new FineartInfoSimple();

        List<ADsInfo> ListADsInfo = MiscController.getADs(ADPage.iExpertDiary);

        Random pRandom = new Random();
        int iRandom = pRandom.nextInt(ListADsInfo.size());

        banner_adv.image = ListADsInfo.get(iRandom).image;

        mADsInfo.id = ListADsInfo.get(iRandom).id;
        mADsInfo.image = ListADsInfo.get(iRandom).image;
        mADsInfo.type = ListADsInfo.get(iRandom).type;

        return banner_adv;
    }

    /**
     * Fetches the page at mpage and advances it, e.g. mpage 2 requests "2" and leaves 3. On an
     * exception it logs, returns an empty list and leaves mpage unchanged, so the next call asks
     * for the same page again.
     */
    private List<FineartInfoSimple> getList() {
        List<FineartInfoSimple> pList_FineartInfoSimple = new ArrayList<FineartInfoSimple>();
        try {
            pList_FineartInfoSimple = FineartController.getList(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), morder, mdir);
            mpage++;

        } catch (Exception e) {
            Log.e(getPackageName(), e.toString());
        }

        return pList_FineartInfoSimple;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
        super.onResume();
        if (!NetworkStatus.getInstance(this).isOnline()) {
            SharedPreferencesUtility.mContext = this;
            SharedPreferencesUtility.SetAutoLogin(false);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            AddListContent();
        }
    }

    /**
     * Clears the list and notifies the adapter on screen first, so stale rows vanish while the
     * task loads.
     */
    private void AddListContent() {
        Fineart_info.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        new DataProcessTask().execute();
    }

    /**
     * Runs from onPostExecute on the UI thread; each call makes a new adapter and sets the
     * listeners again.
     */
    private void setListContent() {
        mListView = (XListView) findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        mAdapter = new FineartContentAdapter(this, Fineart_info, bAdMode, mImageLoader);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.requestLayout();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In ad mode, position 1 is the banner
                if (!bAdMode || position != 1) {

                    // The detail request runs right here on the UI thread, before anything is
                    // shown.
                    FineartInfoDetail pFineartInfoDetail = FineartController.getInfo(Fineart_info.get(position - 1).id);
                    // Only code "1" opens the item; any other code shows its MSG in a toast.
                    if (pFineartInfoDetail.code.equals("1")) {

                        // Cleared first so no state from an earlier item remains when
                        // StartContentActivity reads the group's fields.
                        ThemePavilionsActivityGroup.ClearParameters();

                        ThemePavilionsActivityGroup.bIsList = false;
                        ThemePavilionsActivityGroup.mType = "fineart";
                        ThemePavilionsActivityGroup.mFineartInfoDetail = pFineartInfoDetail;

                        ThemePavilionsActivityGroup.group.StartContentActivity(ThemeFineartListViewActivity.this, ThemePavilionsActivityGroup.mType);

                    } else {
                        Toast.makeText(ThemeFineartListViewActivity.this, "Error: " + pFineartInfoDetail.MSG, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        mHandler = new Handler();
    }

    /**
     * Gives the controllers their static context before any request, and uses the search button's
     * slot as a back button with a back icon.
     */
    private void setupViews() {
        // Initialize context
        FineartController.mContext = this;
        SharedPreferencesUtility.mContext = this;

        actionbar_search = (ImageButton) findViewById(R.id.actionbar_search);
        actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);

        actionbar_search.setImageResource(R.drawable.actionbar_back);
        actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);

        actionbar_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThemePavilionsActivityGroup.group.back();
            }
        });

        // The filter button shows a blank image and does nothing on tap.
        actionbar_filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    /**
     * Builds a full-screen search dialog on the parent activity, since this activity runs inside
     * the group. Its list stays hidden until a keyword is entered, and paging uses the shared
     * mpage, mtag_id and mfilter.
     */
    private void show_store_search_form() {
        final AlertDialog StoreSearchDialog = new AlertDialog.Builder(getParent()).create();

        LayoutInflater inflater2 = getLayoutInflater();
        View store_comment_form_view = inflater2.inflate(R.layout.store_search_form, null);

        Button search_clear_btn = (Button) store_comment_form_view.findViewById(R.id.search_clear_btn);
        final EditText search_keyword_editText = (EditText) store_comment_form_view.findViewById(R.id.search_keyword_editText);

        final Handler pHandler = new Handler();
        final ArrayList<FineartInfoSimple> Expert_info_search = new ArrayList<FineartInfoSimple>();

        final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
        pXListView.setPullLoadEnable(true);
        pXListView.setVisibility(View.INVISIBLE);
        search_page = 0;

        XListView.IXListViewListener pIXListViewListener =
                new XListView.IXListViewListener() {

                    public void onRefresh() {
                        // After a 2000 ms delay, reloads page 0 with the last keyword still in
                        // mfilter.
                        pHandler.postDelayed(new Runnable() {
                            public void run() {
                                search_page = 0;
                                mpage = 0;

                                Expert_info_search.clear();
                                for (FineartInfoSimple pFineartInfoSimple : getList()) {
                                    Expert_info_search.add(pFineartInfoSimple);
                                }

                                pCustomAdapterNoAd.notifyDataSetChanged();
                                onLoad(pXListView);
                            }
                        }, 2000);
                    }

                    public void onLoadMore() {
                        // Appends the next page of the current search after the same delay.
                        pHandler.postDelayed(new Runnable() {
                            public void run() {
                                for (FineartInfoSimple pFineartInfoSimple : getList()) {
                                    Expert_info_search.add(pFineartInfoSimple);
                                }

                                pCustomAdapterNoAd.notifyDataSetChanged();
                                onLoad(pXListView);
                            }
                        }, 2000);
                    }

                };

        pCustomAdapterNoAd = new FineartContentAdapter(this, Expert_info_search, false, mImageLoader);
        pXListView.setAdapter(pCustomAdapterNoAd);
        pXListView.setXListViewListener(pIXListViewListener);
        pXListView.requestLayout();

        pXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same offset of one between list position and Expert_info_search index as in the
                // main list.
                FineartInfoDetail pFineartInfoDetail = FineartController.getInfo(Expert_info_search.get(position - 1).id);
                if (pFineartInfoDetail.code.equals("1")) {

                    // The dialog is dismissed before the content screen opens.
                    StoreSearchDialog.dismiss();
                    ThemePavilionsActivityGroup.ClearParameters();

                    ThemePavilionsActivityGroup.bIsList = false;
                    ThemePavilionsActivityGroup.mType = "Fineart";
                    ThemePavilionsActivityGroup.mFineartInfoDetail = pFineartInfoDetail;

                    ThemePavilionsActivityGroup.group.StartContentActivity(ThemeFineartListViewActivity.this, ThemePavilionsActivityGroup.mType);

                } else {
                    Toast.makeText(ThemeFineartListViewActivity.this, "Error: " + pFineartInfoDetail.MSG, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Empties the keyword and results and hides the list again; mfilter keeps the old keyword
        // until the next search.
        search_clear_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                search_keyword_editText.setText("");
                search_page = 0;

                Expert_info_search.clear();
                pCustomAdapterNoAd.notifyDataSetChanged();

                pXListView.setVisibility(View.INVISIBLE);

            }
        });

        search_keyword_editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if the event is a key down event on the enter button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    Expert_info_search.clear();
                    pXListView.setVisibility(View.VISIBLE);

                    mpage = 0;// default
                    mtag_id = "";// default
                    mfilter = search_keyword_editText.getText().toString();

                    for (FineartInfoSimple pFineartInfoSimple : getList()) {
                        Expert_info_search.add(pFineartInfoSimple);
                    }

                    pCustomAdapterNoAd.notifyDataSetChanged();

                    onLoad(pXListView);
                    return true;
                }
                return false;
            }
        });

        // Window changes follow show(). Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets
        // the EditText raise the soft keyboard, and setContentView then swaps in the search form.
        StoreSearchDialog.show();
        StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
        StoreSearchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        StoreSearchDialog.getWindow().setContentView(store_comment_form_view);

    }


    /**
     * Returns a copy one slot longer with the element at the end, e.g. [a, b] plus c gives [a, b,
     * c]; the array passed in is unchanged.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever is active, and stamps the
     * header with the current time.
     */
    private void onLoad(XListView pXListView) {
        SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strCurrentTime = pSimpleDateFormat.format(new Date());

        pXListView.stopRefresh();
        pXListView.stopLoadMore();
        pXListView.setRefreshTime(strCurrentTime);
        pXListView.requestLayout();
    }

    @Override
    public void onRefresh() {
        // mHandler was made on the UI thread, so after the 2000 ms delay this fetch runs there
        // too. It rebuilds from page 0, with a new banner first in ad mode.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mpage = 0;

                Fineart_info.clear();
                if (bAdMode) Fineart_info.add(addADVContent());//Banner position
                for (FineartInfoSimple pFineartInfoSimple : getList()) {
                    Fineart_info.add(pFineartInfoSimple);
                }

                mAdapter.notifyDataSetChanged();

                onLoad(mListView);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page at mpage to the same list after the delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (FineartInfoSimple pFineartInfoSimple : getList()) {
                    Fineart_info.add(pFineartInfoSimple);
                }

                mAdapter.notifyDataSetChanged();
                onLoad(mListView);
            }
        }, 2000);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                // order to back
                ThemePavilionsActivityGroup.group.back();
                break;
        }

        // Back and Menu are consumed; Back is handed to the group.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the first page behind a progress dialog. The dialog is built on getParent() because
     * this activity is embedded in the group.
     */
    private class DataProcessTask extends AsyncTask<String, Void, String> {

        private final ProgressDialog dialog = new ProgressDialog(ThemeFineartListViewActivity.this.getParent());

        @Override
        protected void onPreExecute() {
            dialog.setTitle(getResources().getString(R.string.processing));
            dialog.setMessage(getResources().getString(R.string.waiting));
            // Back and outside taps cannot close the dialog, so this button is the only way to
            // cancel. Cancelling dismisses it and shows a toast; the task still runs and
            // onPostExecute still builds the list.
            dialog.setButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    Toast.makeText(ThemeFineartListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Resets paging and fills a fresh Fineart_info, so the adapter on screen keeps its own
            // list until setListContent hands this one to a new adapter.
            mpage = 0;

            Fineart_info = new ArrayList<FineartInfoSimple>();
            if (bAdMode) Fineart_info.add(addADVContent());//Banner position
            for (FineartInfoSimple pFineartInfoSimple : getList()) {
                Fineart_info.add(pFineartInfoSimple);
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Checked because the user may already have cancelled the dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The adapter is built before the scroll listener, which needs the mListView that
            // setListContent assigns.
            setListContent();
            applyScrollListener();
        }
    }

}
