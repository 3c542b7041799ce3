/*
 * Lists the boxes from BoxBiz.getBoxs with an online or offline label and makes a tapped box the
 * selected one. The boxs list and the adapter rows are filled in the same order, so a click
 * position indexes both; isInit turns true after the first successful load.
 */
package com.app.ral.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.models.BoxBean;
import com.app.ral.MainActivity;
import com.app.ral.R;

import java.util.ArrayList;
import java.util.List;

public class RoomFragment extends Fragment {
    public boolean isInit;
    private final List<BoxBean> boxs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the ListView itself.
        ListView box_list = (ListView) inflater.inflate(R.layout.fragment_room, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        box_list.setAdapter(adapter);
        box_list.setOnItemClickListener((parent, view, position, id) -> selectBox(boxs.get(position)));
        refreshData();
        return box_list;
    }

    public void refreshData() {
        BoxBiz.getBoxs(getContext(), (status, msg, object) -> {
            // A failed call, or a fragment no longer attached, skips the update; getString needs
            // an attached context.
            if (object == null || !isAdded()) {
                return;
            }
            boxs.clear();
            boxs.addAll(object);
            adapter.clear();
            for (BoxBean box : object) {
                // Status 2 is labelled offline, every other value online.
                adapter.add(box.name + "  " + getString(box.status == 2 ? R.string.box_offline : R.string.box_online));
            }
            isInit = true;
        });
    }

    private void selectBox(BoxBean box) {
        App.selectBoxDeviceNo = box.deviceNo;
        // Broadcasts the change inside the app with the box status as an extra.
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(new Intent("com.app.ral.CHANGE_BOX_ACTION").putExtra("status", box.status));
        // Only a box not at status 2 calls closeBoxStatus, and the cast needs MainActivity as
        // host.
        if (box.status != 2) {
            ((MainActivity) getActivity()).closeBoxStatus();
        }
    }
}
