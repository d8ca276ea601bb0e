/*
 * Shows a web page in a WebView, fetched by GET or, when post data is set, by POST, with a
 * progress bar that appears when a page starts and hides when loading completes. setRequest stores
 * the url and body and loads them, and onResume loads them again, so the page comes back whenever
 * the fragment resumes. The hosting context has to implement StatusListener; it is told each
 * page's url as loading starts, and it is dropped on detach.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import it.claudio.chimera.viaggiintrenofast.R;

public class StatusFragment extends Fragment {

	public interface StatusListener {
		public void updateTitleForUrl(String url);
	}

	public static final String TAG = StatusFragment.class.getSimpleName();
	public ProgressBar progressBar;
	public WebView webView;
	public StatusListener listener;
	public String url;
	public byte[] postData;

	public StatusFragment() {
		// Required empty public constructor
	}

	public void loadPage() {
		// Does nothing until both a url and the WebView exist, so a request set before
		// onCreateView is loaded later from onResume; non-null postData selects POST.
		if (url != null && webView != null) {
			if (postData != null) {
				Log.v(TAG, "LOAD POST url " + url);
				webView.postUrl(url, postData);
			} else {
				Log.v(TAG, "LOAD GET url " + url);
				webView.loadUrl(url);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_status, container,
				false);

		this.progressBar = (ProgressBar) view.findViewById(R.id.pbInfoTrain);
		this.webView = (WebView) view.findViewById(R.id.infoTrain);

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i(TAG, "onPageFinished URL " + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i(TAG, "onPageStarted URL " + url);

				// listener is null after onDetach, so a page starting while detached only updates
				// the progress bar.
				if (listener != null)
					listener.updateTitleForUrl(url);

				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			}


			@Override
			public void onReceivedHttpError(WebView view,
											WebResourceRequest request,
											WebResourceResponse response) {

				super.onReceivedHttpError(view, request, response);
				// Only Android M and later log the request method and URL; earlier versions log
				// the request object's string.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					Log.e(TAG, "onReceivedHttpError URL " + request.getMethod() + " " + request.getUrl().toString());
				else
					Log.e(TAG, "onReceivedHttpError URL " + request.toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading URL " + url);
				// Every link is loaded in this same WebView; returning true tells it the
				// navigation is handled here.
				view.loadUrl(url);
				return true;
			}
		});
		this.webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden at 100 percent and shown again by the next onPageStarted.
				if (newProgress == 100 && progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}

		});

		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.setScrollbarFadingEnabled(true);
		this.webView.getSettings().setLoadsImagesAutomatically(true);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining keeps url and postData across configuration changes; the new view made by
		// onCreateView gets the page back when onResume calls loadPage.
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		loadPage();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof StatusListener) {
			listener = (StatusListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement StatusListener");
		}
	}

	/**
	 * Stores the request for later reloads and loads it now if the view already exists.
	 */
	public void setRequest(String url, byte[] postData) {
		this.url = url;
		this.postData = postData;
		loadPage();
	}


}
