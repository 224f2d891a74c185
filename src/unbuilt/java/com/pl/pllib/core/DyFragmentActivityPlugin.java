/*
 * Base class for plugin screens that are plain objects rather than Android activities, driven by a
 * hosting FragmentActivity. The host calls attach with itself and the plugin context, setSuperCall
 * with a bridge to its own super methods, and setIntent, then forwards lifecycle and input
 * callbacks here. Lifecycle and window hooks do nothing by default, while back, finish and the
 * touch, key and trackball handlers hand the call to mSuperCall, so the host's default behaviour
 * applies unless a subclass overrides them.
 */
package com.pl.pllib.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.dynamic.plugin.runtime.PluginContext;

public abstract class DyFragmentActivityPlugin {
    /**
     * Bridge to the host activity's super implementations; it must be set before any delegating
     * method runs, or those calls throw NullPointerException.
     */
    protected IActivitySuperCall mSuperCall;
    private Intent mIntent;
    protected FragmentActivity mActivity;
    protected Context mThat;

    public DyFragmentActivityPlugin() {

    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void attach(FragmentActivity proxyActivity, PluginContext that) {
        this.mThat = that;
        this.mActivity = proxyActivity;
    }

    public void setSuperCall(IActivitySuperCall superCall) {
        this.mSuperCall = superCall;
    }

    public void onBackPressed(){
        mSuperCall.onBackPressed();
    }
    public void finish() {
        mSuperCall.finish();
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public Intent getIntent() {
        return this.mIntent;
    }

    /**
     * Returns the plugin context from attach, not the host's Application, and null before attach.
     */
    public Context getApplicationContext() {
        return this.mThat;
    }

    /**
     * Goes through the host activity, so it throws NullPointerException if called before attach.
     */
    public Application getApplication() {
        return this.getActivity().getApplication();
    }

    public boolean onCreate(Bundle savedInstanceState) {
        return false;
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Forwards to the host's super implementation; a subclass that overrides it can call super to
     * keep that behaviour.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mSuperCall.dispatchTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mSuperCall.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mSuperCall.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mSuperCall.onKeyUp(keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event){
        return mSuperCall.dispatchKeyEvent(event);
    }

    public void onNewIntent(Intent intent){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    public void onWindowFocusChanged(boolean hasFocus){

    }

    public void onAttachedToWindow(){

    }

    public void onDetachedFromWindow(){

    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs){

    }

    public void onConfigurationChanged(Configuration newConfig){

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

    }

    public void onUserLeaveHint(){

    }

    public void onUserInteraction(){

    }

    public boolean onTrackballEvent(MotionEvent event){
        return mSuperCall.onTrackballEvent(event);
    }
}
