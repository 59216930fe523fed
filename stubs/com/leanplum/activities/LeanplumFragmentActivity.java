// Stand-in for the Leanplum SDK's LeanplumFragmentActivity: a plain support FragmentActivity.
package com.leanplum.activities;

import android.support.v4.app.FragmentActivity;

public class LeanplumFragmentActivity extends FragmentActivity {
}
