/*
 * Shows the scanning screen for five junk categories: system cache, APK files, ad cache, downloads
 * and the bin category. onCreateView inflates the layout and keeps three views for each category:
 * a size label, a circular progress view and a done image. It also applies one asset typeface to
 * the category names and sizes and tints the done images. ScanTask reads the package-private
 * fields through the getters, writes sizes into them and swaps progress for image from its own
 * progress callback, so onCreateView must have run before the task publishes progress.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ixlara.fastcharger.batterysaver.R;
import ixlara.fastcharger.batterysaver.circularprogress.CircularProgressView;

public class ScanFragment extends Fragment {
    
    /**
     * Size labels, one per category; ScanTask writes formatted byte totals into them on each
     * progress update.
     */
    TextView systemCacheSizeText;
    TextView apkSizeText;
    TextView adCacheSizeText;
    TextView downloadSizeText;
    TextView binSizeText;
    /**
     * Spinners shown while a category is being scanned; ScanTask hides each one once its phase
     * ends.
     */
    CircularProgressView systemCacheProgress;
    CircularProgressView apkProgress;
    CircularProgressView adCacheProgress;
    CircularProgressView downloadProgress;
    CircularProgressView binProgress;
    /**
     * Done marks that ScanTask makes visible in place of the matching spinner.
     */
    ImageView systemCacheImage;
    ImageView apkImage;
    ImageView adCacheImage;
    ImageView downloadImage;
    ImageView binImage;
    
    /**
     * Every getter returns the view found in onCreateView, or null if the view has not been
     * created yet or the layout lacks that id.
     */
    public TextView getApkSizeText(){

	return apkSizeText;
    }
    public TextView getAdCacheSizeText(){

	return adCacheSizeText;
    }
    public TextView getDownloadSizeText(){

	return downloadSizeText;
    }
    public TextView getBinSizeText(){

	return binSizeText;
    }

    public ImageView getSystemCacheImage() {
        return systemCacheImage;
    }
    public ImageView getAdCacheImage(){

	return adCacheImage;
    }
    public ImageView getApkImage(){

	return apkImage;
    }
    public ImageView getBinImage(){

	return binImage;
    }
    public ImageView getDownloadImage(){

	return downloadImage;
    }

    public CircularProgressView getSystemCacheProgress(){

	return systemCacheProgress;
    }   public CircularProgressView getAdCacheProgress(){

	return adCacheProgress;
    }    public CircularProgressView getApkProgress(){

	return apkProgress;
    }    public CircularProgressView getBinProgress(){

	return binProgress;
    }
    public CircularProgressView getDownloadProgress(){

	return downloadProgress;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// attachToRoot is false because the fragment manager adds the returned view to the container
	// itself.
	View v = inflater.inflate(R.layout.fragment_scan, container, false);
	
	systemCacheSizeText = (TextView) v.findViewById(R.id.tv_size_system_cache);
	apkSizeText = (TextView) v.findViewById(R.id.tv_size_apk);
	adCacheSizeText = (TextView) v.findViewById(R.id.tv_size_ad_cache);
	downloadSizeText = (TextView) v.findViewById(R.id.tv_size_download);
	binSizeText = (TextView) v.findViewById(R.id.tv_size_bin);
	
	systemCacheProgress = (CircularProgressView) v.findViewById(R.id.pgb_scanning_system_cache);
	apkProgress = (CircularProgressView) v.findViewById(R.id.pgb_scanning_apk);
	adCacheProgress = (CircularProgressView) v.findViewById(R.id.pgb_scanning_ad_cache);
	downloadProgress = (CircularProgressView) v.findViewById(R.id.pgb_scanning_download);
	binProgress = (CircularProgressView) v.findViewById(R.id.pgb_scanning_bin);
	
	systemCacheImage = (ImageView) v.findViewById(R.id.img_scaned_system_cache);
	apkImage = (ImageView) v.findViewById(R.id.img_scaned_apk);
	adCacheImage = (ImageView) v.findViewById(R.id.img_scaned_ad_cache);
	downloadImage = (ImageView) v.findViewById(R.id.img_scaned_download);
	binImage = (ImageView) v.findViewById(R.id.img_scaned_bin);
	
	// One Typeface object is built from the asset font and shared by all ten labels below.
	Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
	
	TextView tvSystemCache = (TextView) v.findViewById(R.id.tv_system_cache);
	tvSystemCache.setTypeface(typeface);
	TextView tvApk = (TextView) v.findViewById(R.id.tv_apk);
	tvApk.setTypeface(typeface);
	TextView tvAdCache = (TextView) v.findViewById(R.id.tv_ad_cache);
	tvAdCache.setTypeface(typeface);
	TextView tvDownload = (TextView) v.findViewById(R.id.tv_download);
	tvDownload.setTypeface(typeface);
	TextView tvBin = (TextView) v.findViewById(R.id.tv_bin);
	tvBin.setTypeface(typeface);
	// These ids are the same as the size label fields above, so the typeface is set on the very
	// views ScanTask later writes sizes into.
	TextView tvSizeSystemCache = (TextView) v.findViewById(R.id.tv_size_system_cache);
	tvSizeSystemCache.setTypeface(typeface);
	TextView tvSizeApk = (TextView) v.findViewById(R.id.tv_size_apk);
	tvSizeApk.setTypeface(typeface);
	TextView tvSizeAdCache = (TextView) v.findViewById(R.id.tv_size_ad_cache);
	tvSizeAdCache.setTypeface(typeface);
	TextView tvSizeDownload = (TextView) v.findViewById(R.id.tv_size_download);
	tvSizeDownload.setTypeface(typeface);
	TextView tvSizeBin = (TextView) v.findViewById(R.id.tv_size_bin);
	tvSizeBin.setTypeface(typeface);
	
	// Tints each done image with colorThumbTrue; their visibility is left to the layout until
	// ScanTask shows them.
	systemCacheImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
	apkImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
	adCacheImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
	downloadImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
	binImage.setColorFilter(getActivity().getResources().getColor(R.color.colorThumbTrue));
	
	return v;
    }
    public TextView getSystemCacheSizeText(){
 	
 	return systemCacheSizeText;
     }

}
