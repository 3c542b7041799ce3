/*
 * Shows temperature and humidity of the selected box: onCreateView draws the state given to the
 * constructor, and refreshData fetches a fresh state for App.selectBoxDeviceNo and redraws it when
 * the view exists.
 */
package com.app.ral.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.models.SystemStateBean;
import com.app.ral.R;
import com.app.ral.views.ProgressViewNew;

public class HomeFragment extends Fragment {
    private SystemStateBean systemState;

    public HomeFragment(SystemStateBean systemState) {
        this.systemState = systemState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        showState(view);
        return view;
    }

    private void showState(View view) {
        TextView tv_temperature = view.findViewById(R.id.tv_temperature);
        TextView tv_humidity = view.findViewById(R.id.tv_humidity);
        // With no state yet, both texts show placeholders and the progress view keeps its value.
        if (systemState == null) {
            tv_temperature.setText("--");
            tv_humidity.setText("--");
            return;
        }
        ((ProgressViewNew) view.findViewById(R.id.progress_view)).setCurrentCount(systemState.temperature);
        tv_temperature.setText(getString(R.string.temperature, systemState.temperature));
        tv_humidity.setText(getString(R.string.humidity, systemState.humidity));
    }

    public void refreshData() {
        BoxBiz.getSystemState(getContext(), App.selectBoxDeviceNo, (status, msg, object) -> {
            // A failed call leaves the previous state on screen; only a non-null result replaces
            // it.
            if (object != null) {
                systemState = object;
                // The reply may come after the view is gone; then the state is only stored for the
                // next onCreateView.
                if (getView() != null) {
                    showState(getView());
                }
            }
        });
    }
}
