/*
 * Builds one page of the item's image pager. It shows the image at its position and, when the item
 * has an order id, also shows a price and an order button. The button opens OrderActivity with the
 * order info, or shows the status description in a toast. newInstance sets every field and
 * re-initialises the shared ImageLoader singleton. The empty constructor leaves them null while
 * onCreateView reads them directly, so pages are meant to be made through newInstance.
 */
package tw.raltelor.app.icecream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.datastructure.StuffsInfoDetail;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class StuffFragment extends Fragment {
	private Context mContext;
	private static final String KEY_CONTENT = "StuffFragment:Content";
    private int mPosition;
    private LayoutInflater inflater = null;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private StuffsInfoDetail mStuffsInfoDetail;
    
	/**
	 * position must be a valid index into pStuffsInfoDetail.images, which the adapter ensures by
	 * counting that list. mContext is later used for the order Intent and the error toast.
	 */
	public static StuffFragment newInstance(Context pContext,StuffsInfoDetail pStuffsInfoDetail,int position) {
		StuffFragment fragment = new StuffFragment();
		fragment.mContext = pContext;
		fragment.mStuffsInfoDetail = pStuffsInfoDetail;
		fragment.mPosition = position;
		fragment.inflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        fragment.mImageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(pContext)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .enableLogging()
                        .build();
        fragment.mImageLoader.init(config);
        fragment.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
		return fragment;
	}

    /**
     * Empty constructor as per the Fragment documentation 
     */
    public StuffFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater parameter is used here; the inflater field set in newInstance is not.
        View vi = inflater.inflate(R.layout.stuffs_image_item, container, false);
        RelativeLayout order_content = (RelativeLayout) vi.findViewById(R.id.order_content);
        ImageView ViewFlow_imageView = (ImageView) vi.findViewById(R.id.ViewFlow_imageView);
        // An empty URL skips loading, so the image view keeps whatever its layout gives it.
        if(mStuffsInfoDetail.images.get(mPosition).length()>0){
        	mImageLoader.displayImage(mStuffsInfoDetail.images.get(mPosition), ViewFlow_imageView, options);
        }
        // An empty order_id hides the whole order area. A non-empty one requires order_info to be
        // non-null, since its btn_str and status are read.
        if (!mStuffsInfoDetail.order_id.equals("")) {
        	TextView price_textView = (TextView) vi.findViewById(R.id.price_textView);
        	price_textView.setText(mStuffsInfoDetail.price);
        	Button btn_order=(Button)vi.findViewById(R.id.btn_order);
        	btn_order.setText(mStuffsInfoDetail.order_info.btn_str);
        	btn_order.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Status "0" starts OrderActivity with order_info under the "order_info"
					// extra. Any other status shows a long toast with a fixed prefix and
					// status_desc.
					if (mStuffsInfoDetail.order_info.status.equals("0")) {
					Intent intent = new Intent();
					intent.setClass(mContext, OrderActivity.class);
					intent.putExtra("order_info", mStuffsInfoDetail.order_info);
					startActivity(intent);
					} else {
						Toast.makeText(mContext,
								"訂購異常: " + mStuffsInfoDetail.order_info.status_desc,
								Toast.LENGTH_LONG).show();
					}
				}
        		
        	});
        } else {
        	order_content.setVisibility(View.GONE);
        }
        return vi;
    }
}
