// Stand-in for the Android support library's Fragment (android.support.v4.app.Fragment), built on
// the framework's android.app.Fragment: the framework's callbacks run the support library's
// (obfuscated) members, so a subclass's overrides of them are called by the real lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        p();
    }

    // onResume
    public void p() {
        super.onResume();
    }

    @Override
    public void onPause() {
        q();
    }

    // onPause
    public void q() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        r();
    }

    // onDestroy
    public void r() {
        super.onDestroy();
    }

    // setArguments
    public void g(Bundle args) {
        setArguments(args);
    }

    // getContext
    public Context g() {
        return getContext();
    }

    // getActivity
    public Activity h() {
        return getActivity();
    }

    // getResources
    public Resources i() {
        return getResources();
    }

    // getChildFragmentManager: the fragments shown inside this fragment's views
    public FragmentManager j() {
        return new FragmentManager(getChildFragmentManager());
    }

    // isDetached
    public boolean m() {
        return isDetached();
    }

    // getString
    public String a(int resId) {
        return getString(resId);
    }
}
