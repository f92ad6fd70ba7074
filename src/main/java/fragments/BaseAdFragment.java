/*
 * Abstract base for fragments that may show a banner. onViewCreated stores the layout's AdView,
 * onActivityCreated starts the load, and onAttach keeps the host as an ActivityCallback when the
 * host implements that interface. A CompositeDisposable for subclass subscriptions is cleared in
 * onDestroy.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import callbacks.ActivityCallback;
import io.reactivex.disposables.CompositeDisposable;
import com.my_messenger.R;

/**
 * Loads a banner after the activity is created, but only when the page's layout has an AdView
 * (R.id.adView) and shouldLoadAd() is true. The banner shows once an ad has loaded.
 */
public abstract class BaseAdFragment extends Fragment {


  /**
   * Hook that does nothing here; subclasses may override it.
   */
  public void onAdMessage(String message) {}


  public abstract boolean shouldLoadAd();


  /** Keeps the page's AdView (null for a page without one). */
  public final void onAdViewReady(AdView view) {
    adView = view;
  }

  /**
   * True once onAdLoaded has made the banner visible, or when the layout itself already declares
   * the AdView visible.
   */
  public final boolean hasVisibleAdView() {
    return (getAdView() != null && getAdView().getVisibility() == View.VISIBLE);
  }

  /**
   * Stays null when the host does not implement ActivityCallback.
   */
  public ActivityCallback listener;

  public AdView getAdView() {
    return adView;
  }

  public CompositeDisposable getDisposables() {
    return disposables;
  }

  
  private AdView adView;
  private final CompositeDisposable disposables = new CompositeDisposable();


  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // findViewById returns null when the layout has no adView id, which leaves adView null and
    // skips loading.
    onAdViewReady(view.findViewById(R.id.adView));
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // shouldLoadAd() is asked only when the page has an AdView.
    if (getAdView() != null && shouldLoadAd()) {
      AdView adView = getAdView();
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          adView.setVisibility(View.VISIBLE);
        }
      });

      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    disposables.clear();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    try {
      listener = ((ActivityCallback) context);
    } catch (ClassCastException e) {
    }
  }
}
