package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import callbacks.ActivityCallback;

/**
 * Loads a banner after the activity is created, but only when getAdView() is non-null and
 * shouldLoadAd() is true.
 */
public abstract class BaseAdFragment extends Fragment {


  public void onAdMessage(String message) {}


  public abstract boolean shouldLoadAd();


  public final void onAdViewReady(AdView view) {}

  public final boolean hasVisibleAdView() {
    return (getAdView() != null && getAdView().getVisibility() == View.VISIBLE);
  }

  public ActivityCallback listener;

  public AdView getAdView() {
    return adView;
  }

  public bf.a_2 getDisposables() {
    return disposables;
  }

  
  private AdView adView;
  private final bf.a_2 disposables = new bf.a_2();


  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getAdView() != null && shouldLoadAd()) {
      BaseAdView adView = getAdView();

      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    try {
      // If the host does not implement ActivityCallback, listener stays null, so users of it must
      // check for null.
      listener = ((ActivityCallback) context);
    } catch (ClassCastException e) {
    }
  }
}
