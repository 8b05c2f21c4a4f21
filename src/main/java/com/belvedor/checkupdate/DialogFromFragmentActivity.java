/*
 * Hosts any Fragment, named by class in the launching intent, inside a dialog-styled activity.
 * startNewFragment stores the class name and an argument bundle as extras; onCreate reads the
 * name, sets the layout and calls afterViews, which instantiates the class reflectively and places
 * it in the frameMain container. A touch that starts outside the window is consumed.
 */
package com.belvedor.checkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belvedor.R;

public class DialogFromFragmentActivity  extends FragmentActivity {

    Fragment fragment;
    String fragmentName;

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before super.onCreate because afterViews depends on it.
        fragmentName = getIntent().getStringExtra("fragmentName");

        super.onCreate(bundle);
        setContentView(R.layout.dialog_from_fragment);

        afterViews();

    }


    @Override public boolean onTouchEvent(MotionEvent event) {
        // Consume touches outside the dialog so it stays open.
        if(event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event))
            return true;
        else
            return super.onTouchEvent(event);
    }
    /**
     * Coordinates are relative to the window, so negative values or values past its size lie
     * outside; with slop 16, x = -10 counts as inside and x = -20 as outside.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop)) || (y > (decorView.getHeight()+slop));
    }

    void afterViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Class<?> fragmentCls;
        try {
            fragmentCls = Class.forName(fragmentName);
            // newInstance needs a public no-argument constructor; on a reflective failure the
            // error is only logged and the container stays empty.
            fragment = (Fragment) fragmentCls.newInstance();
            Bundle fb=getIntent().getBundleExtra("bundle");
            if(fb!=null)fragment.setArguments(fb);
            transaction.replace(R.id.frameMain, fragment);
        } catch (ClassNotFoundException e) {
            Log.e("FromFragmentActivity",e.getLocalizedMessage());
        } catch (InstantiationException e) {
            Log.e("FromFragmentActivity",e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.e("FromFragmentActivity",e.getLocalizedMessage());
        }
        // Committed even when nothing was added, leaving an empty transaction.
        transaction.commit();
    }
    /**
     * cls must be a Fragment subclass with a public no-argument constructor, and bundle becomes
     * its arguments.
     */
    public static void startNewFragment(Context context, Class<?> cls,Bundle bundle) {
        Intent intent = new Intent(context, DialogFromFragmentActivity.class);
        intent.putExtra("fragmentName", cls.getName());
        intent.putExtra("bundle",bundle);
        context.startActivity(intent);
    }
}
