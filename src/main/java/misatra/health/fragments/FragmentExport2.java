/*
 * Lists the files in the Health folder on external storage, or shows a no-PDF message when the
 * folder holds none. getFiles sets folderPath, the RecyclerView and an adapter over the listing in
 * reversed order. resetView later rebuilds the adapter from a fresh listing whenever the page
 * becomes visible, but only once getFiles has made an adapter. onResume runs getFiles each time,
 * so the list is rebuilt on every resume.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.adapters.RecyclerViewAdapterExportedFiles;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentExport2 extends Fragment {

    String folderPath;
    List<File> files;

    View rootView;
    RecyclerView recyclerView;
    RecyclerViewAdapterExportedFiles adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_export2, container, false);

        // The adapter field outlives the view. When the view is recreated, an existing adapter
        // leads to resetView instead of a new getFiles.
        if (adapter == null) {
            getFiles();
        } else {
            resetView();
        }
        return rootView;
    }

    private void getFiles() {
        folderPath = Environment.getExternalStorageDirectory().toString() + "/Health";
        File folder = new File(folderPath);

        // A missing folder gives an empty array rather than null.
        File[] listFiles = folder.exists() ? folder.listFiles() : new File[0];

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // listFiles returns null when the folder is unreadable. The list is then left without an
        // adapter. A folder not made yet, as before the first export, gives an empty list, so
        // that resetView can show the first file.
        if (listFiles != null) {
            files = Arrays.asList(listFiles);
            // Arrays.asList is backed by the array, and reverse works in place on it.
            Collections.reverse(files);

            adapter = new RecyclerViewAdapterExportedFiles(getActivity(), this, files);
            recyclerView.setAdapter(adapter);

            if (files.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                rootView.findViewById(R.id.textViewNoPdf).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.textViewNoPdf).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when the page changes. Before the first getFiles, resetView does
        // nothing because adapter is null.
        if (isVisibleToUser) {
            resetView();
        }
    }

    public void resetView() {
        if (adapter != null) {
            File folder = new File(folderPath);
            File[] filez = folder.listFiles();

            if (filez != null) {
                if (filez.length > 0) {
                    rootView.findViewById(R.id.textViewNoPdf).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.textViewNoPdf).setVisibility(View.VISIBLE);
                }
                // Unlike getFiles, this listing is not reversed, so it keeps the order listFiles
                // returns.
                files = Arrays.asList(filez);
                adapter = new RecyclerViewAdapterExportedFiles(getActivity(), this, files);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getFiles();
    }


}
