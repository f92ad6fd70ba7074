package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.my_messenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.TestSession;

/** The donation sheet's products, from the billing service; picking one buys nothing. */
@RunWith(RobolectricTestRunner.class)
public class SkuAdapterTest {
    @Test
    public void listsTheProductsAndBuyingGrantsNothing() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        List<BillingResult> results = new ArrayList<>();
        List<List<Purchase>> purchases = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(activity).setListener((result, list) -> {
            results.add(result);
            purchases.add(list);
        }).enablePendingPurchases().build();
        List<SkuDetails> products = new ArrayList<>();
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("coin_10", "coin_50"))
                        .setType("inapp").build(), (r, list) -> products.addAll(list));
            }

            public void onBillingServiceDisconnected() {
            }
        });
        TestSession.idle();

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new SkuAdapter(activity, products, sku -> client.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(sku).build())));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("50 coins", ((TextView) row.findViewById(R.id.skuTitle)).getText().toString());
        assertEquals("$4.99", ((TextView) row.findViewById(R.id.skuPrice)).getText().toString());

        row.performClick();
        TestSession.idle();
        assertNotEquals(BillingClient.BillingResponseCode.OK, results.get(0).getResponseCode());
        assertNull(purchases.get(0));
    }
}
