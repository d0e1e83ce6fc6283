package com.zalmevex.yb.hhxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base fragment: the view is inflated by xUtils from the subclass's @ContentView layout, which
 * also fills its @ViewInject fields and binds its @Event handlers.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass needs @ContentView. Its @ViewInject fields are filled before onViewCreated
        // runs.
        return x.view().inject(this, inflater, container);
    }
}
