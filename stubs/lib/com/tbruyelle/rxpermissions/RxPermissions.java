/*
 * Stands in for RxPermissions (com.tbruyelle.rxpermissions), which no registry serves: asks the
 * system for runtime permissions and hands the answer back as an rx.Observable. The request goes
 * through a headless support Fragment added to the activity, which gets the system's answer.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.AsyncSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;

    /** The activity must be a FragmentActivity (the app's BaseActivity is one). */
    public RxPermissions(Activity activity) {
        mActivity = (FragmentActivity) activity;
    }

    /**
     * On subscription, emits true at once when every permission is already granted; otherwise
     * asks the system for those not yet granted and emits, once the answer comes, whether all are
     * granted now. Then completes.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    return Observable.just(true);
                }
                AsyncSubject<Boolean> answer = AsyncSubject.create();
                getFragment().request(missing.toArray(new String[missing.size()]), answer);
                return answer;
            }
        });
    }

    private PermissionsFragment getFragment() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that asks for permissions and receives the answer. */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> mPending = new SparseArray<>();
        private int mNextRequestCode = 1;

        void request(String[] permissions, AsyncSubject<Boolean> answer) {
            int requestCode = mNextRequestCode++;
            mPending.put(requestCode, answer);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> answer = mPending.get(requestCode);
            if (answer == null) {
                return;
            }
            mPending.remove(requestCode);
            // An interrupted request comes back with no results: not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(granted);
            answer.onCompleted();
        }
    }
}
