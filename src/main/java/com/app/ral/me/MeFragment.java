/*
 * Profile page showing the username saved by an account login, or an empty one when none is
 * stored, and the build's version name.
 */
package com.app.ral.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.BuildConfig;
import com.app.ral.R;

public class MeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Read on each onCreateView, so a later login shows once the view is rebuilt.
        String username = SharedPrefUtils.obtainData(getContext(), "username", "");
        ((TextView) view.findViewById(R.id.tv_user_name)).setText(getString(R.string.user_name, username));
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
        return view;
    }
}
