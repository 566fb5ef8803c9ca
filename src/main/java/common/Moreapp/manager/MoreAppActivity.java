package common.Moreapp.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.adapter.RecyclerViewAdapter;
import common.Moreapp.adapter.config.AppConstants;

/**
 * A grid of the sponsor apps stored in sponsorads_table. A tap opens the app's redirect link.
 */
public class MoreAppActivity extends AppCompatActivity {
    private Context mContext;
    private RecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_more_app);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.more_app_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, AppConstants.GRID_COUNT));
        mAdapter = new RecyclerViewAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        // An empty table gives null, which the adapter shows as no rows.
        mAdapter.setList(AdsSpotManager.getSponsorAdsList(mContext));
    }
}
