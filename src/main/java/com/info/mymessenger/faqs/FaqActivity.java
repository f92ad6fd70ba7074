/*
 * Builds the FAQ screen from one data source and one adapter. The adapter is attached to the
 * expandable list and filled with every FAQ, and the search field's text drives the adapter's
 * filter. The filter is backed by the data source's own search method.
 */
package com.info.mymessenger.faqs;

import android.os.Bundle;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hendraanggrian.recyclerview.widget.ExpandableRecyclerView;
import com.my_messenger.R;

import faqs.BaseExpandableAdapter;
import faqs.FaqAdapter;
import faqs.FaqDataSource;

import model.FaqItem;

import views.ViewIds;

/**
 * Shows the FAQ entries as expandable rows with dividers, narrowed to those matching the search
 * field's text; the back icon does the same as system back.
 */
public final class FaqActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        FaqDataSource faqDataSource = new FaqDataSource();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter receives the same layout manager instance that the list is given next, so
        // both work with one object.
        final BaseExpandableAdapter<FaqItem> adapter = new FaqAdapter(R.layout.faq_item, layoutManager);

        ((ExpandableRecyclerView) findViewById(ViewIds.recyclerView)).setLayoutManager(layoutManager);
        ((ExpandableRecyclerView) findViewById(ViewIds.recyclerView)).setAdapter(adapter);
        ((ExpandableRecyclerView) findViewById(ViewIds.recyclerView)).addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Items are loaded only after the list has its layout manager, adapter and divider.
        adapter.replaceItems(faqDataSource.getFaqs());

        findViewById(ViewIds.backButton).setOnClickListener(v -> onBackPressed());

        // The filter asks the data source's search method for matches, so the searcher must be set
        // before the first text change reaches the filter.
        adapter.setSearcher(faqDataSource::search);
        ((SearchView) findViewById(R.id.faqSearch)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submitted query to the SearchView's default handling;
                // filtering already happens while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each text change, including clearing the field, runs the filter again with the
                // full current text, and returning true marks the change as handled.
                adapter.getFilter().filter(query);
                return true;
            }
        });
    }
}
