/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks carrying the touched
 * child view and its adapter position. Each intercepted event over a child is fed to one
 * GestureDetector. A finished tap makes onSingleTapUp return true, which triggers onItemClick,
 * while a long press calls onItemLongClick from the detector's callback. Events are never
 * consumed, so scrolling and child views behave as usual.
 */
package com.evlafen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    //Callbacks for taps and long presses on recycler items
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.v("RECYCLERITEMCLick","onLongPress");

                View child = recyclerView.findChildViewUnder(e.getX(),e.getY());

                if(child!=null && listener!= null){
                    // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a child
                    // without a bound position, and that value is passed on unchanged.
                    listener.onItemLongClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }


            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                Log.v("RECYCLERITEMCLick","onsingletapEvent");
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        Log.v("RECYCLERITEMCLick","ontercepttouchpurathu");

        //Get child views underlying touch event and pass it to gesturedetector for processing
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The detector only sees events that land on a child, and after a long press it skips
        // onSingleTapUp, so a long press never also fires onItemClick.
        if(child!=null && listener!=null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(child,recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        Log.v("RECYCLERITEMCLick","ontouchevent");
    }
}
