/*
 * Shows the image statuses from StatusFileFinder.loadGbImageStatuses in a two-column grid. They
 * are loaded synchronously on the main thread in onCreateView, onResume and a granted permission
 * result. Each load rebuilds the item list, the parallel paths list, the static adapter and a
 * fresh GridLayoutManager. A tap opens ImageViewActivity with every path. A long press starts
 * multi-select through the shared static StatusSelection state, and toggleSelection keeps the
 * action mode title in step with the selection count. onPause keeps the scroll state in a static
 * bundle that onResume applies after its reload.
 */
package com.evlafen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GalleryFragment extends android.support.v4.app.Fragment {
    /**
     * A static field of this class, separate from AsyncGalleryFragment.adapter. Each loadItems
     * call replaces it.
     */
    public static StatusAdapter adapter;
    /**
     * Matched against requestCode in onRequestPermissionsResult. Both requests in
     * checkStoragePermission use it.
     */
    private final int permissionRequestCode = 124;
    View rootView;
    private RecyclerView recyclerView;
    private List<MediaItem> mediaItems;
    private StatusFileFinder mediaLoader;
    private final String recyclerStateKey="recycler_state";
    /**
     * Static, so the saved scroll position outlives this instance. onPause() writes it and onResume() reads it
     * back.
     */
    private static Bundle savedState=new Bundle();
    ImageView emptyView;
    /**
     * Latest state from the scroll listener. Clicks are handled only while it is 0, which is
     * RecyclerView.SCROLL_STATE_IDLE.
     */
    int scrollState;
    /**
     * Kept in the same order as mediaItems, so the index a tap resolves to matches the paths
     * handed to ImageViewActivity.
     */
    ArrayList<String> paths=new ArrayList<>();
    private Context context=getActivity();

    /**
     * Replaces the loader, list, adapter and layout manager on every call, then installs them on
     * the RecyclerView. onCreateView must have set emptyView and recyclerView first. An empty
     * result shows emptyView.
     */
    private void loadItems() {
        mediaItems = new ArrayList<>();
        mediaLoader = new StatusFileFinder(getContext());
        mediaItems = mediaLoader.loadGbImageStatuses();
        if (mediaItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        Log.d("VideoList", "Count:" + mediaItems.size());
        adapter = new StatusAdapter(mediaItems, StatusSelection.selectedPaths, getActivity(), "Gallery",true,false,0);
        paths.clear();
        for(int i=0;i<mediaItems.size();i++)
        {
            paths.add(mediaItems.get(i).getPath());
        }
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
        // View types 0 and 2 take both columns and every other type takes one, so a row holds
        // either one wide item or two type-1 items.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0: return 2;
                    case 1: return 1;
                    case 2: return 2;
                    default:return 1;
                }
            }
        });
        // The new layout manager starts at the top. onResume restores the saved position after
        // this runs.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_image, viewGroup, false);
        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        emptyView = rootView.findViewById(R.id.image_frag_empty);
        scrollState=0;

        // Without permission nothing loads here. The list appears on a later onResume() or in the
        // permission result.
        if (checkStoragePermission()) {
            // Runs on the main thread here, unlike the background task in AsyncGalleryFragment.
            loadItems();
        }
        // Media type 3 identifies this screen in the shared StatusSelection. It is set again on
        // activity creation, resume and long press because AsyncGalleryFragment writes 1 to the
        // same field.
        StatusSelection.mediaType=3;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState=newState;
                Log.v("onScrollStateChanged",""+newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if(scrollState==0)
                {
                    // In selection mode a tap toggles the item instead of opening it.
                    if(StatusSelection.selectionMode)
                    {
                        toggleSelection(position);
                    }
                    else {

                        // Subtracting one turns the adapter position into a mediaItems index, so
                        // position 3 opens index 2. The position extra keeps the unsubtracted
                        // value, and activityType is 0 here.
                        String path = mediaItems.get((position - 1)).getPath();
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        intent.putExtra("path", path);
                        intent.putStringArrayListExtra("pathoffiles", paths);
                        intent.putExtra("position", position);
                        intent.putExtra("activityType", 0);
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                StatusSelection.mediaType=3;

                StatusSelection.setContext(context);
                if(scrollState==0) {
                    // The first long press of a selection session clears stale paths and turns
                    // selection mode on. Later long presses only toggle.
                    if (!StatusSelection.selectionMode) {
                        StatusSelection.selectedPaths.clear();
                        StatusSelection.selectionMode = true;
                        if (StatusSelection.actionMode == null) {
                            StatusSelection.actionMode = Objects.requireNonNull(getActivity()).startActionMode(StatusSelection.actionCallback);
                        }
                    }
                    toggleSelection(position);
                    if(adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }));
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            Map<String, Integer> perms = new HashMap<>();
            // An empty result is a cancelled request (another one was open), not an answer, so it
            // neither loads the items nor reports a denial.
            perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
            for (int index = 0; index < permissions.length; index++) {
                perms.put(permissions[index], grantResults[index]);
            }
            // Because of the granted seed above, a result array without WRITE_EXTERNAL_STORAGE
            // still loads. A denied entry for it, stored as -1, leads to the denial toast instead.
            if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                loadItems();
                Toast.makeText(getContext(), "onrequestpermissionresult called", Toast.LENGTH_SHORT).show();
                Log.v("onrequestpermissionreq", "called");
                return;
            }
            Toast.makeText(getContext(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.v("onCreatedilaa","lalllaalalaalala");
    }

    /**
     * Does nothing unless StatusSelection.actionMode is set. Otherwise it flips the path at index
     * position - 1 in selectedPaths and titles the action mode with the count, for example "1
     * Item" or "2 Items". When the count drops to zero, it finishes the action mode, leaves
     * selection mode and clears the list. position must be at least 1, since position 0 gives
     * index -1, which List.get rejects.
     */
    public void toggleSelection(int position) {
        int index = position-1;
        Log.v("multi_select positon",""+index);
        if (StatusSelection.actionMode != null) {
            if (StatusSelection.selectedPaths.contains(mediaItems.get(index).getPath())) {
                StatusSelection.selectedPaths.remove(mediaItems.get(index).getPath());
            } else {
                StatusSelection.selectedPaths.add(mediaItems.get(index).getPath());
            }
            if (StatusSelection.selectedPaths.size() > 0) {
                ActionMode actionMode;
                StringBuilder stringBuilder;
                String suffix;
                if (StatusSelection.selectedPaths.size() == 1) {
                    actionMode = StatusSelection.actionMode;
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(StatusSelection.selectedPaths.size());
                    suffix = " Item";
                } else {
                    actionMode = StatusSelection.actionMode;
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(StatusSelection.selectedPaths.size());
                    suffix = " Items";
                }
                stringBuilder.append(suffix);
                actionMode.setTitle(stringBuilder.toString());
                // The size check above keeps this get(0) in range.
                Log.v("checkeditemlist", StatusSelection.selectedPaths.get(0));
            } else {
                StatusSelection.actionMode.finish();
                StatusSelection.selectionMode = false;
                StatusSelection.selectedPaths.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true on API levels below 23 without asking. Otherwise it returns false whenever it
     * issues a request, either from the dialog's yes button or directly, both with code 124.
     * context must be an Activity here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // With a rationale due, the request is sent only from the dialog's yes button, so
        // dismissing the dialog leaves the grid empty until a later check.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("Storage permission is necessary to access WhatsApp statuses!!!");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialogInterface, int which) {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                }
            });
            builder.create().show();
        } else {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
        }
        // Callers read false as not yet granted and skip loading. A granted answer arrives later
        // through onRequestPermissionsResult, which loads.
        return false;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // context stays null from here until onAttach(Context) runs again, and checkStoragePermission and
        // long clicks read it.
        context=null;
    }
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        StatusSelection.mediaType=3;
        Log.v("onActivityCreatedilaa","lalllaalalaalala");
    }
    @Override
    public void onResume() {
        super.onResume();
        StatusSelection.mediaType=3;
        // Reloads on each resume while permission is held. The adapter check only chooses whether
        // the new adapter also gets notifyDataSetChanged.
        if (checkStoragePermission()) {
            if(adapter!=null) {
                loadItems();
                adapter.notifyDataSetChanged();

            }
            else
                loadItems();
        }

        // The restore follows the reload, so it reaches the layout manager that loadItems just
        // installed.
        if(savedState != null && recyclerView != null) {
            Parcelable listState = savedState.getParcelable(recyclerStateKey);
            if (listState != null)
                Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing first keeps a stale position from surviving a pause that has nothing new to
        // save.
        savedState.clear();
        Parcelable listState=null;
        if(recyclerView!=null && recyclerView.getLayoutManager()!=null && recyclerView.getLayoutManager().onSaveInstanceState()!=null)
        {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        if (listState != null) {
            savedState.putParcelable(recyclerStateKey, listState);
        }

    }
}
