/*
 * Builds one pager page that shows a single image of an auction good, picked by its position in
 * the good's images list. Tapping the page saves that image as a JPEG on external storage and asks
 * the system to open it in an image viewer. newInstance hands the good and position over both
 * directly and through the arguments bundle. onCreate reads them back from the bundle, so a
 * recreated fragment still knows which image to show.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalladex.api.datastructure.AuctionGoodInfoDetail;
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

public final class AuctionGoodsContentFragment extends Fragment {
    /**
     * Argument keys for the serialized good and for the image index.
     */
    private static final String KEY_CONTENT = "StuffFragment:Content";
    private static final String KEY_POSITION = "StuffFragment:Position";

    private AuctionGoodInfoDetail mAuctionGoodInfoDetail;
    private Context mContext;
    private int mPosition;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LayoutInflater inflater = null;
    
    /**
     * The good and the position also go into the fragment's arguments, from which onCreate reads
     * them back when the system recreates the fragment. The loader is configured the same way as
     * in AuctionGoodsContentActivity.
     */
    public static AuctionGoodsContentFragment newInstance(Context pContext, AuctionGoodInfoDetail pAuctionGoodInfoDetail, int position) {
    	AuctionGoodsContentFragment fragment = new AuctionGoodsContentFragment();
    	Bundle args = new Bundle();
    	args.putSerializable(KEY_CONTENT, pAuctionGoodInfoDetail);
    	args.putInt(KEY_POSITION, position);
    	fragment.setArguments(args);
    	fragment.mContext = pContext;
    	fragment.mAuctionGoodInfoDetail = pAuctionGoodInfoDetail;
    	fragment.mPosition = position;
		fragment.inflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fragment.mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(pContext)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
    	fragment.mImageLoader.init(config);
		fragment.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.cacheInMemory().cacheOnDisc()
				.build();
	    return fragment;
    }
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuctionGoodInfoDetail = (AuctionGoodInfoDetail) getArguments().getSerializable(KEY_CONTENT);
        mPosition = getArguments().getInt(KEY_POSITION);
        // From here on the hosting activity replaces the context that newInstance received.
        mContext = getActivity();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

    	View vi = inflater.inflate(R.layout.theme_auction_goods_content_image_item, container, false);
    	RelativeLayout layout1 = (RelativeLayout) vi.findViewById(R.id.order_content);
    	ImageView ViewFlow_imageView = (ImageView) vi.findViewById(R.id.image);

		// Only a non-empty URL goes to the loader; otherwise the ImageView keeps whatever the
		// layout gives it.
		if ( mAuctionGoodInfoDetail.images.get(mPosition).length() > 0 ) 
		{
			mImageLoader.displayImage(mAuctionGoodInfoDetail.images.get(mPosition), ViewFlow_imageView, options);

		}  
    	// A tap anywhere on the page, not only on the image, opens the full image.
    	vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowImgaeFromUrl(mAuctionGoodInfoDetail.images.get(mPosition));
			}
		});
    	return vi;
    }
    
	private void ShowImgaeFromUrl(String url) {
		  mImageLoader.loadImage(url, new SimpleImageLoadingListener() {

			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    	File posterFile = null;
			        try {
			        	// An empty folder path means no usable storage; a toast appears and
			        	// posterFile stays null, so no viewer is started.
			        	if (!GetImageFolder().equals("")){
				            posterFile = new File(GetImageFolder() + "/" + "image_preview.jpg");
				            posterFile.createNewFile();
				            BufferedOutputStream out = new BufferedOutputStream(
				                  new FileOutputStream(posterFile));
	
				            // Writes a scaled copy of the bitmap at the same size, as a JPEG at
				            // quality 100.
				            Bitmap mutable_Bitmap = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), true);
				            mutable_Bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				            out.flush();
				            out.close();
			        	}else{
			        		Toast.makeText(mContext, "Get Folder Error!!", Toast.LENGTH_LONG).show();
			        	}
			        	
			        } catch (IOException e1) {
			            e1.printStackTrace();
			            // Clearing posterFile on an I/O error skips the viewer intent below.
			            posterFile = null;
			        }
			        if (posterFile != null) {
			            Intent intent = new Intent();
			            intent.setAction(android.content.Intent.ACTION_VIEW);
			            Uri hacked_uri = Uri.parse("file://" +  Uri.parse(posterFile.getAbsolutePath()).getPath());
			            intent.setDataAndType(hacked_uri,"image/*");

			            ((Activity)mContext).getParent().startActivity(intent);
			        }
			    }

			});
	}
    
	/**
	 * Returns the iceCream folder under external storage and creates it if needed. It returns an
	 * empty string when storage is not mounted or the folder cannot be made, and mkdir creates
	 * only the last level of the path.
	 */
	private String GetImageFolder()
	{
		String strResult = "";

		if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ))  
		{
			strResult = Environment.getExternalStorageDirectory() + File.separator + "iceCream";
		        
			File folder = new File(strResult);
			boolean success = true;
		    if (!folder.exists())
		        success = folder.mkdir();
		    if (!success) {
		    	strResult = "";
		    }			
		}else{
			strResult = "";
		}

		return strResult;
	}
}
